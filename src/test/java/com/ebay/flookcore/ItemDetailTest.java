package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.CustomImageViewActivity;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.fragments.feeds.HomeTabsFragment;
import com.google.gson.Gson;
import com.network.manager.networking.model.Ad;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** An ad's detail, read from the server, as a buyer sees it. */
public class ItemDetailTest extends AppRun {

    /** Opens the detail of an ad as the grid does and waits until the server's ad is shown. */
    static Activity openDetail(Activity home, String adId, String sellerId) {
        AppHelper.screenManager.showItemDetail((HomeActivity) home, adId, sellerId, false, "");
        Activity detail = next();
        waitUntil(() -> text(detail, R.id.txt_item_title).length() > 0);
        return detail;
    }

    /** Scrolls Home's Recent grid to the ad once it shows the server's ads; returns the ad's cell. */
    static View showRecent(Activity home, String adId) {
        home.findViewById(R.id.viwTabTitleHolder).findViewWithTag("TabTitleTextView0").performClick();
        waitUntil(() -> position(recentGrid(home), adId) >= 0);
        GridView grid = recentGrid(home);
        int at = position(grid, adId);
        grid.setSelection(at);
        waitUntil(() -> grid.getFirstVisiblePosition() <= at && at < grid.getFirstVisiblePosition() + grid.getChildCount());
        return grid.getChildAt(at - grid.getFirstVisiblePosition());
    }

    /** Taps the ad's cell in the grid, as a person would, and returns the detail once it shows the ad. */
    static Activity tap(GridView grid, View cell) {
        int at = grid.getPositionForView(cell);
        grid.performItemClick(cell, at, grid.getAdapter().getItemId(at));
        Activity detail = next();
        waitUntil(() -> text(detail, R.id.txt_item_title).length() > 0);
        return detail;
    }

    static GridView recentGrid(Activity home) {
        HomeTabsFragment tabs = (HomeTabsFragment) ((HomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments() != null && f.getArguments().getString("strategy_class", "").contains("Recent")) {
                return f.getView().findViewById(R.id.gridViewMyAds);
            }
        }
        return null;
    }

    private static int position(GridView grid, String adId) {
        for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (adId.equals(((Ad) grid.getAdapter().getItem(i)).getId())) return i;
        }
        return -1;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the server answers a GET of the path (what it has recorded). */
    static String get(String path) {
        try (InputStream in = new URL("http://localhost:" + server().getPort() + "/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The records the server keeps of a kind (flags, replies), each as the strings it received. */
    static List<String[]> recorded(String path) {
        return Arrays.asList(new Gson().fromJson(get(path), String[][].class));
    }

    /** The text of the app's latest image toast. */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? ""
                : String.valueOf(((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText());
    }

    /** The pager's page at the position. */
    static View page(Activity detail, int position) {
        ViewPager pager = detail.findViewById(R.id.pgr_item_images);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void gridTapShowsTheAdFromTheServer() {
        Activity home = signIn("bob@example.com", "bob123");
        Activity detail = tap(recentGrid(home), showRecent(home, "2001"));
        assertEquals("Oak dining table", text(detail, R.id.txt_item_title));
        assertEquals("$250", text(detail, R.id.txt_cost));
        assertTrue(text(detail, R.id.txt_posted).startsWith("Posted"));
        assertEquals("1 views", text(detail, R.id.txt_views));
        assertTrue(((ViewGroup) detail.findViewById(R.id.attributes)).getChildCount() > 0);
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.txt_item_description)).getLastLoadDataWithBaseURL().data.contains("Solid oak"));
        waitUntil(() -> text(detail, R.id.tv_user_detail_nickname).contains("Alice"));

        // The location opens the map.
        detail.findViewById(R.id.txt_item_location).performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(map.getDataString().startsWith("geo:0,0?q=49.2760,-123.1000"));

        // Two pictures; a tap opens them full screen.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.pgr_item_images)).getAdapter().getCount());
        page(detail, 0).performClick();
        assertTrue(next() instanceof CustomImageViewActivity);
    }

    @Test
    public void guestSeesVideoUnavailableAndLogInDialog() {
        Activity home = enterAsGuest();
        Activity detail = tap(recentGrid(home), showRecent(home, "2004"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.play_indicator).getVisibility());
        // One picture and the video, whose page answers that the video cannot be played.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.pgr_item_images)).getAdapter().getCount());
        page(detail, 1).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_is_still_not_available), ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.view_watch).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.alert_dialog_prompt_to_login_message_like), shadowOf(dialog).getMessage().toString());
    }
}
