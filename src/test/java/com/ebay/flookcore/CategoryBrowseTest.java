/*
 * Drives the search screen's expandable category list as a guest and checks three kinds of entry:
 * a group's "All" entry, a leaf category, and a category with its own children, whose
 * sub-categories open in a second, plain list. Each time, the test waits for the activity title to
 * show the category path and only then reads the results, because the title and results change
 * after the tap rather than during it. A back press between steps returns to the category list,
 * which the test looks up again before each tap.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ebay.flookcore.ui.activities.SearchActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The search screen's category list opens a group's and a sub-category's results, and a
 * category's own sub-categories. */
public class CategoryBrowseTest extends SearchRun {

    @Test
    public void groupAndSubCategoryOpenTheirResults() {
        // enterAsGuest returns the home screen, and clicking its search menu item starts the
        // search activity that next() then takes.
        shadowOf((Activity) enterAsGuest()).clickMenuItem(R.id.search_menu_item);
        SearchActivity search = next();

        ExpandableListView list = search.findViewById(R.id.search_exp_list);
        tap(list, "Buy & Sell");
        tap(list, "All Categories");
        // Results are read only after the title reads "Buy & Sell > All", so they belong to the
        // chosen category.
        waitUntil(() -> "Buy & Sell > All".equals(search.getTitle().toString()));
        List<String> all = results(search, 0);
        assertEquals(Arrays.asList("Laptop 15 inch", "Road bike 56cm", "Oak dining table"), all.subList(0, 3));
        // The "All" results begin with these three ads in this order and must not contain the car
        // ad.
        assertFalse(all.contains("2008 Honda Civic"));

        search.onBackPressed();
        ExpandableListView again = search.findViewById(R.id.search_exp_list);
        tap(again, "Bikes");
        waitUntil(() -> "Buy & Sell > Bikes".equals(search.getTitle().toString()));
        assertEquals(Collections.singletonList("Road bike 56cm"), results(search, 0));

        // a category with its own children opens their list
        search.onBackPressed();
        // "Moving & Storage" has children, so its title shows the category alone and a ListView of
        // sub-categories opens; tapping "Movers" there adds it to the path and shows that
        // sub-category's single result.
        ExpandableListView third = search.findViewById(R.id.search_exp_list);
        tap(third, "Services");
        tap(third, "Moving & Storage");
        waitUntil(() -> "Moving & Storage".equals(search.getTitle().toString()));
        tap((ListView) search.findViewById(R.id.categories_list_view), "Movers");
        waitUntil(() -> "Moving & Storage > Movers".equals(search.getTitle().toString()));
        assertEquals(Collections.singletonList("Moving help with truck"), results(search, 0));
    }
}
