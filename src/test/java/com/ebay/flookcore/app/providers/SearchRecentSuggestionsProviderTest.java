/*
 * Registers the suggestions provider under its authority and inserts rows through the content
 * resolver, each carrying a filter serialised by Jzer into the display2 column. It then asks
 * getFilterIfExits for a keyword and checks which row's filter comes back. Inserting directly
 * keeps the rows and their dates under the test's control.
 */
package com.ebay.flookcore.app.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.app.utils.search.Filter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A keyword searched again gets the filter saved with its latest search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchRecentSuggestionsProviderTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering the provider lets the resolver's inserts in save() reach it.
        Robolectric.setupContentProvider(SearchRecentSuggestionsProvider.class, SearchRecentSuggestionsProvider.AUTHORITY);
    }

    private void save(String query, Filter filter, long date) {
        // what SearchRecentSuggestions.saveRecentQuery writes, done in place of its background thread
        ContentValues values = new ContentValues();
        values.put("display1", query);
        // The filter travels as a string in the second display column, which getFilterIfExits
        // turns back into a Filter.
        values.put("display2", Jzer.st(filter));
        values.put("query", query);
        values.put("date", date);
        app.getContentResolver().insert(
                Uri.parse("content://" + SearchRecentSuggestionsProvider.AUTHORITY + "/suggestions"), values);
    }

    @Test
    public void theFilterOfTheLatestSearchOfTheSameQueryIsFound() {
        // Worked: two "bike" rows at dates 1000 and 2000 and one "bikes" row at 3000. The result
        // is the 2000 row's range, 20 to 80, so the match is on the whole query and the latest
        // date of that query wins.
        save("bike", new Filter("bike", null, 10, 50, null), 1000);
        save("bike", new Filter("bike", null, 20, 80, null), 2000);
        save("bikes", new Filter("bikes", null, 99, 0, null), 3000);

        Filter filter = SearchRecentSuggestionsProvider.getFilterIfExits(app, "bike");
        assertEquals(20, filter.getPriceRangeMin());
        assertEquals(80, filter.getPriceRangeMax());

        // An unknown keyword and a null one both give null instead of throwing.
        assertNull(SearchRecentSuggestionsProvider.getFilterIfExits(app, "car"));
        assertNull(SearchRecentSuggestionsProvider.getFilterIfExits(app, null));
    }
}
