/*
 * Drives the results' filter screen as a guest. An inverted price range is refused. A location
 * picked from the list or from a postal code, a category and a keyword are then applied, and the
 * results and the filter stored with the query are checked. The helpers read whichever fragment
 * sits in the container at that moment, so each step waits for the expected fragment and its view
 * before touching fields.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ebay.flookcore.app.providers.SearchRecentSuggestionsProvider;
import com.ebay.flookcore.app.utils.search.Filter;
import com.ebay.flookcore.ui.activities.SearchActivity;
import com.ebay.flookcore.ui.fragments.LocationListFragment;
import com.ebay.flookcore.ui.fragments.search.SearchFilterFragment;
import com.ebay.flookcore.ui.fragments.search.SearchFragment;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;


/** The results' filter screen: prices, location from the list or a postal code,
 * category, keyword. */
public class SearchFilterTest extends SearchRun {

    @Test
    public void filterNarrowsResultsAndIsKeptWithTheQuery() {
        // Guest entry lands on the home screen, whose menu opens search.
        shadowOf((Activity) enterAsGuest()).clickMenuItem(R.id.search_menu_item);
        SearchActivity search = next();
        // Opening a group and then its all-categories row runs a category search, which the title
        // confirms.
        tap(search.findViewById(R.id.search_exp_list), "Buy & Sell");
        tap(search.findViewById(R.id.search_exp_list), "All Categories");
        waitUntil(() -> "Buy & Sell > All".equals(search.getTitle().toString()));

        openFilter(search, () -> shadowOf(search).clickMenuItem(R.id.filter_menu_item));
        // A minimum of 500 above a maximum of 100 must be refused: a toast appears and the filter
        // screen stays in place.
        field(search, R.id.search_filter_edit_price_min).setText("500");
        field(search, R.id.search_filter_edit_price_max).setText("100");
        shadowOf(search).clickMenuItem(R.id.filter_apply_menu_item);
        assertEquals(search.getString(R.string.search_filter_invalid_price_filter), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(search) instanceof SearchFilterFragment);

        // a place from the location list
        field(search, R.id.search_filter_edit_price_min).setText("300");
        field(search, R.id.search_filter_edit_price_max).setText("500");
        field(search, R.id.locations).getEditText().performClick();
        waitUntil(() -> screen(search) instanceof LocationListFragment);
        // The first list shows regions; the reference is kept so the wait can tell when the city
        // list has replaced it.
        android.support.v4.app.Fragment country = screen(search);
        tap((ListView) country.getView().findViewById(R.id.list), "British Columbia");
        waitUntil(() -> screen(search) != country && screen(search).getView() != null);
        tap((ListView) screen(search).getView().findViewById(R.id.list), "Vancouver");
        waitUntil(() -> screen(search) instanceof SearchFilterFragment);
        shadowOf(search).clickMenuItem(R.id.filter_apply_menu_item);
        View banner = search.findViewById(R.id.viewFilterApplied);
        // Applying the filter shows a banner naming the place; with prices 300 to 500 in that
        // city, one ad is expected.
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) banner.findViewById(R.id.alert_textview_message)).getText().toString().contains("Vancouver"));
        assertEquals(Collections.singletonList("Road bike 56cm"), results(search, 0));

        // the banner reopens the filter; a postal code is geocoded to its place
        openFilter(search, () -> ((View) banner.findViewById(R.id.alert_textview_message).getParent()).performClick());
        field(search, R.id.locations).getEditText().performClick();
        waitUntil(() -> screen(search) instanceof LocationListFragment);
        // Submitting a postal code in the location list's search field looks up the nearest place,
        // which is offered with a yes button to confirm.
        searchView(search).setQuery("V1Y 9P7", true);
        waitUntil(() -> screen(search) != null && screen(search).getView() != null
                && screen(search).getView().findViewById(R.id.nearest_layout).getVisibility() == View.VISIBLE);
        screen(search).getView().findViewById(R.id.yes).performClick();
        waitUntil(() -> screen(search) instanceof SearchFilterFragment);
        // a category from the search screen's list, where the group opened before is open again
        field(search, R.id.categories).getEditText().performClick();
        waitUntil(() -> screen(search) instanceof SearchFragment && screen(search).getView() != null);
        // The category picker is the search screen's own list; picking a group returns to the
        // filter screen.
        tap((ExpandableListView) screen(search).getView().findViewById(R.id.search_exp_list), "Electronics");
        waitUntil(() -> screen(search) instanceof SearchFilterFragment && screen(search).getView() != null);
        field(search, R.id.keywords).setText("laptop");
        shadowOf(search).clickMenuItem(R.id.filter_apply_menu_item);
        // Once a keyword is set, the title becomes the keyword instead of the category path.
        waitUntil(() -> "laptop".equals(search.getTitle().toString()));
        assertEquals(Collections.singletonList("Laptop 15 inch"), results(search, 0));

        // The filter is stored with the query asynchronously, so the test waits until it can be
        // found by the keyword.
        waitUntil(() -> SearchRecentSuggestionsProvider.getFilterIfExits(search, "laptop") != null);
        Filter kept = SearchRecentSuggestionsProvider.getFilterIfExits(search, "laptop");
        // The range set before the location change is still in force, and the place and category
        // are kept as ids.
        assertEquals(300, kept.getPriceRangeMin());
        assertEquals(500, kept.getPriceRangeMax());
        assertEquals("9012", kept.getLocation());
        assertEquals("16", kept.getCategory().getCategoryId());
    }

    /**
     * Runs the opening action, then waits until the filter fragment and its view exist, so field
     * can be used right after.
     */
    private static void openFilter(SearchActivity search, Runnable action) {
        action.run();
        waitUntil(() -> screen(search) instanceof SearchFilterFragment && screen(search).getView() != null);
    }

    /**
     * May be null, or a fragment without a view, while one screen replaces another.
     */
    private static android.support.v4.app.Fragment screen(SearchActivity search) {
        return search.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Assumes the current screen already has a view; callers wait for that first.
     */
    private static WidgetEditText field(SearchActivity search, int id) {
        return screen(search).getView().findViewById(id);
    }
}
