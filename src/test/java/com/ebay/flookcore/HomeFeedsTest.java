package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.app.utils.search.SearchMyFeedsStrategy;
import com.ebay.flookcore.app.utils.search.SearchNearbyStrategy;
import com.ebay.flookcore.app.utils.search.SearchRecentStrategy;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.ItemDetailActivity;
import com.ebay.flookcore.ui.fragments.feeds.HomeTabsFragment;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.request.SearchRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

/** The home tabs show the server's ads, page on scrolling, refresh on pull and open an ad. */
public class HomeFeedsTest extends AppRun {

    /** The grid of the home tab whose search strategy's class name contains the name. */
    static GridView grid(HomeTabsFragment tabs, String strategy) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments() != null && f.getArguments().getString("strategy_class", "").contains(strategy)) {
                return f.getView().findViewById(R.id.gridViewMyAds);
            }
        }
        return null;
    }

    static int count(HomeTabsFragment tabs, String strategy) {
        GridView grid = grid(tabs, strategy);
        return grid == null || grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    /** A pull at the top of the tab, as the swipe layout reports it. */
    static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void guestBrowsesRecentMyFeedAndNearby() throws ReflectiveOperationException {
        HomeActivity home = enterAsGuest();
        HomeTabsFragment tabs = (HomeTabsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);

        // My Feed first, then Recent: 20 ads a page, with pictures and prices.
        waitUntil(() -> count(tabs, "MyFeeds") == 20);
        home.findViewById(R.id.viwTabTitleHolder).findViewWithTag("TabTitleTextView0").performClick();
        waitUntil(() -> count(tabs, "Recent") == 20);
        GridView recent = grid(tabs, "Recent");
        waitUntil(() -> recent.getChildCount() > 1 && recent.getChildAt(1).findViewById(R.id.image) != null
                && ((ImageView) recent.getChildAt(1).findViewById(R.id.image)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        assertEquals("Laptop 15 inch", ((Ad) recent.getAdapter().getItem(1)).getTitle());
        assertEquals("$350", ((TextView) recent.getChildAt(1).findViewById(R.id.txtInformationWidget)).getText().toString().trim());

        // Scrolled to the end: the next page; all 25 loaded, no more.
        recent.setSelection(19);
        waitUntil(() -> count(tabs, "Recent") == 25);
        recent.setSelection(24);
        waitUntil(() -> true);
        assertEquals(25, count(tabs, "Recent"));

        // Pulled at the top: page 0 again.
        recent.setSelection(0);
        waitUntil(() -> recent.getFirstVisiblePosition() == 0);
        pull((SwipeRefreshLayout) recent.getParent());
        assertEquals(0, count(tabs, "Recent"));
        waitUntil(() -> count(tabs, "Recent") == 20);

        // Nearby with location off: the dialog asking to turn it on.
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        home.findViewById(R.id.viwTabTitleHolder).findViewWithTag("TabTitleTextView2").performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.alert_dialog_gps_on_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Without a fix, Nearby searches around the code's fallback point in Vancouver, nearest first.
        waitUntil(() -> count(tabs, "Nearby") == 20);
        GridView nearby = grid(tabs, "Nearby");
        assertEquals("Oak dining table", ((Ad) nearby.getAdapter().getItem(0)).getTitle());

        // A tap opens the ad's details.
        waitUntil(() -> nearby.getChildCount() > 0);
        nearby.performItemClick(nearby.getChildAt(0), 0, 0);
        assertTrue(next() instanceof ItemDetailActivity);
    }

    /** A pull that fails, the server being away, leaves the tab ready for another pull, which shows the ads. */
    @Test
    public void failedRefreshCanBePulledAgain() throws ReflectiveOperationException {
        HomeActivity home = enterAsGuest();
        HomeTabsFragment tabs = (HomeTabsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil(() -> count(tabs, "MyFeeds") == 20);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid(tabs, "MyFeeds").getParent();

        stopServer();
        pull(swipe);
        waitUntil(() -> swipe.getVisibility() == View.VISIBLE);

        server();
        pull(swipe);
        waitUntil(() -> count(tabs, "MyFeeds") == 20);
    }

    private static Uri uri(SearchRequest request) {
        return Uri.parse(request.getURLString());
    }

    /** What each tab asks the server for: its order, pictures only, 20 a page, and where. */
    @Test
    public void strategiesSearchByFeedAndLocation() {
        HomeActivity home = signIn("alice@example.com", "alice123");
        HomeTabsFragment tabs = (HomeTabsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // Alice's feed: her categories (bikes, furniture) and the user she follows (Bob, shown with his card).
        waitUntil(() -> count(tabs, "MyFeeds") > 0);
        Set<String> titles = new TreeSet<>();
        for (int i = 0; i < count(tabs, "MyFeeds"); i++) {
            titles.add(((Ad) grid(tabs, "MyFeeds").getAdapter().getItem(i)).getTitle());
        }
        assertEquals("[2008 Honda Civic, Laptop 15 inch, Oak dining table, Road bike 56cm]", titles.toString());

        // No fix and GPS off: around the fixed point, anywhere in the root location.
        ShadowLocationManager location = shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Uri recent = uri(new SearchRecentStrategy().getRequest(1));
        assertEquals("DATE_DESCENDING", recent.getQueryParameter("sortType"));
        assertEquals("true", recent.getQueryParameter("pictureRequired"));
        assertEquals("1", recent.getQueryParameter("page"));
        assertEquals("20", recent.getQueryParameter("size"));
        assertEquals("49.2496", recent.getQueryParameter("latitude"));
        assertEquals("1000", recent.getQueryParameter("distance"));
        assertEquals("9007", recent.getQueryParameter("locationId"));
        assertEquals("DISTANCE_ASCENDING", uri(new SearchNearbyStrategy(new CustomLocation()).getRequest(0)).getQueryParameter("sortType"));
        Uri feed = uri(new SearchMyFeedsStrategy().getRequest(0));
        assertTrue(feed.getPath().endsWith("users/1001/feeds/3001"));
        assertNull(feed.getQueryParameter("locationId"));
        assertNull(feed.getQueryParameter("categoryId"));

        // GPS on and a fix outside the root area: the nearest listed location, no point; the feed
        // still searches around the fixed point.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location seattle = new Location("fused");
        seattle.setLatitude(47.61);
        seattle.setLongitude(-122.33);
        LocationHelper.getInstance().onLocationChanged(seattle);
        recent = uri(new SearchRecentStrategy().getRequest(0));
        assertEquals("9011", recent.getQueryParameter("locationId"));
        assertNull(recent.getQueryParameter("latitude"));
        feed = uri(new SearchMyFeedsStrategy().getRequest(0));
        assertEquals("49.2496", feed.getQueryParameter("latitude"));
        assertEquals("1000", feed.getQueryParameter("distance"));
    }
}
