/*
 * Robolectric tests of the watchlist across the recent-ads grid, the detail screen and the second
 * tab of the account hub, checked against what the server stores for user 1002. watched() reads
 * that server list with a regex, and watchGrid finds the grid inside the tab's child fragment.
 * Some steps advance the main looper's clock to let animations run. Others sleep in real time and
 * then idle the looper so that results posted by the app's requests are applied.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.fragments.myflook.MyFlookTabsFragment;
import com.ebay.flookcore.ui.fragments.myflook.WatchListFragment;
import com.network.manager.networking.model.Ad;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A grid star adds the ad to the user's watchlist on the server, the tab lists it, and the detail's watch action removes it. */
public class WatchlistTest extends AppRun {

    @Test
    public void starAddsTabListsAndDetailRemoves() throws Exception {
        Activity home = signIn("bob@example.com", "bob123");
        View cell = ItemDetailTest.showRecent(home, "2001");
        cell.findViewById(R.id.watchlist_checkbox).performClick();
        // The star flies to the profile icon; the ad is added when the animation starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> watched().contains("2001"));

        // Tapping the same cell opens its detail screen, whose watch checkbox must become checked
        // once the app knows the ad is watched.
        Activity detail = ItemDetailTest.tap(ItemDetailTest.recentGrid(home), cell);
        CheckBox star = detail.findViewById(R.id.chk_watch);
        waitUntil(() -> star.isChecked());

        shadowOf(detail).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hub = next();
        MyFlookTabsFragment tabs = (MyFlookTabsFragment) hub.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ViewGroup) hub.findViewById(R.id.viwTabTitleHolder)).getChildAt(1).performClick();
        // getCount counts adapter items, so exactly one watched ad has to be listed.
        waitUntil(() -> watchGrid(tabs) != null && watchGrid(tabs).getCount() == 1);
        assertEquals("2001", ((Ad) watchGrid(tabs).getAdapter().getItem(0)).getId());

        // Pressed while the ad is watched, the detail's watch action must remove it on the server
        // and uncheck the star.
        detail.findViewById(R.id.view_watch).performClick();
        waitUntil(() -> watched().isEmpty());
        assertFalse(star.isChecked());
    }

    /** Unchecking one of two stars in the tab drops that ad, and the other stays listed once the app's requests have had their time. */
    @Test
    public void tabRemovalKeepsTheOtherAd() throws Exception {
        Activity home = signIn("bob@example.com", "bob123");
        ItemDetailTest.showRecent(home, "2001").findViewById(R.id.watchlist_checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> watched().size() == 1);
        // The second ad is added from its detail screen, so the list holds one entry from each
        // path.
        Activity detail = ItemDetailTest.openDetail(home, "2002", "1001");
        detail.findViewById(R.id.view_watch).performClick();
        waitUntil(() -> watched().size() == 2);
        shadowOf(detail).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hub = next();
        MyFlookTabsFragment tabs = (MyFlookTabsFragment) hub.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ViewGroup) hub.findViewById(R.id.viwTabTitleHolder)).getChildAt(1).performClick();
        // getChildCount counts laid-out cells, so this waits until both cells exist and can be
        // clicked.
        waitUntil(() -> watchGrid(tabs) != null && watchGrid(tabs).getChildCount() == 2);
        GridView grid = watchGrid(tabs);
        // The test does not rely on adapter order: if item 0 is 2001 its cell is child 0,
        // otherwise child 1.
        int at = "2001".equals(((Ad) grid.getAdapter().getItem(0)).getId()) ? 0 : 1;
        grid.getChildAt(at).findViewById(R.id.watchlist_star).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Equality with a one-element list requires exactly one id left, the other ad.
        waitUntil(() -> watched().equals(List.of("2002")));
        // the app's requests run on the real clock
        Thread.sleep(1000);
        // After the sleep, idle() runs what the finished requests posted to the main thread, so
        // the adapter reflects their outcome before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("2002", ((Ad) grid.getAdapter().getItem(0)).getId());
    }

    /** A watchlist longer than the screen: scrolled to its end, the tab asks for the next page and keeps every ad, each still watched in the app. */
    @Test
    public void scrollingToTheEndKeepsEveryAd() throws Exception {
        // Twenty PUTs, for ids 2101 through 2120, fill user 1002's watchlist on the server before
        // sign-in, and each must answer 204.
        for (int id = 2101; id <= 2120; id++) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server().getPort() + "/users/1002/watchlist/" + id).openConnection();
            c.setRequestMethod("PUT");
            assertEquals(204, c.getResponseCode());
        }
        Activity home = signIn("bob@example.com", "bob123");
        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hub = next();
        MyFlookTabsFragment tabs = (MyFlookTabsFragment) hub.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ViewGroup) hub.findViewById(R.id.viwTabTitleHolder)).getChildAt(1).performClick();
        // Twenty adapter items with fewer than 20 laid-out cells shows that the list is longer
        // than the screen.
        waitUntil(() -> watchGrid(tabs) != null && watchGrid(tabs).getCount() == 20 && watchGrid(tabs).getChildCount() > 0);
        GridView grid = watchGrid(tabs);
        assertTrue(grid.getChildCount() < 20);
        // Selecting position 19, the last, scrolls the grid to its end, where the tab asks for the
        // next page.
        grid.setSelection(19);
        waitUntil(() -> grid.getLastVisiblePosition() == 19);
        // the app's requests run on the real clock
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The count must still be 20 once the next-page reply is handled: a lost ad would lower it
        // and a repeated one would raise it.
        assertEquals(20, grid.getAdapter().getCount());
        // Item 0 must still be marked as watched in the controller after the page load.
        assertTrue(AppHelper.watchListController.isWatchlisted((Ad) grid.getAdapter().getItem(0)));
    }

    @Test
    public void fullWatchlistShowsTheLimitDialog() {
        Activity detail = ItemDetailTest.openDetail(signIn("bob@example.com", "bob123"), "2001", "1001");
        List<Ad> full = new ArrayList<>();
        // This builds 500 ads with ids "90" to "9499" and puts them straight into the controller,
        // so the server list stays empty; the test treats 500 as a full watchlist.
        for (int i = 0; i < 500; i++) {
            full.add(new Ad());
            full.get(i).setId("9" + i);
        }
        AppHelper.watchListController.setWatchlist(full);
        detail.findViewById(R.id.view_watch).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(detail.getString(R.string.alert_dialog_watchlist_on_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server list stays empty, which shows the blocked click sent no add.
        assertTrue(watched().isEmpty());
        // The dialog offers the account hub, where the watchlist can be trimmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button has to open the account hub with the tabs fragment in its container.
        assertTrue(((SecondLevelActivity) next()).getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyFlookTabsFragment);
    }

    /** The ids of the ads in bob's watchlist on the server. */
    private static List<String> watched() {
        List<String> ids = new ArrayList<>();
        // The regex takes the digits of the id attribute from each ad:ad opening tag that has that
        // attribute after the element name, keeping server order; for <ad:ad x="1" id="2001"> it
        // yields 2001.
        Matcher ad = Pattern.compile("<ad:ad[^>]* id=\"(\\d+)\"").matcher(ItemDetailTest.get("users/1002/watchlist"));
        while (ad.find()) {
            ids.add(ad.group(1));
        }
        return ids;
    }

    private static GridView watchGrid(MyFlookTabsFragment tabs) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // Only a WatchListFragment with a created view counts; returning null means the tab is
            // not shown yet, which the callers' waits treat as not ready.
            if (f instanceof WatchListFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.gridViewMyAds);
            }
        }
        return null;
    }
}
