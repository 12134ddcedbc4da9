package com.ebay.flookcore.app.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.app.utils.search.Filter;

/***
 * The recent keyword searches: the suggestion provider under the authority the search screens
 * use, each query saved with its filter as JSON in the second line.
 */
public class SearchRecentSuggestionsProvider extends SuggestionProvider {
    /**
     * Must match the authority declared for this provider in the manifest and the one passed to
     * SearchRecentSuggestions.
     */
    public final static String AUTHORITY = "com.ebay.flookcore.app.providers.SearchRecentSuggestionsProvider";

    public SearchRecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

    /**
     * The filter saved with the latest search of exactly this query, or null when the query was
     * not searched with a filter.
     */
    public static Filter getFilterIfExits(Context context, String query) {
        if (query == null) {
            return null;
        }
        Uri uri = Uri.parse("content://" + AUTHORITY + "/suggestions");
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"display2"},
                "display1 = ?", new String[]{query}, "date DESC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? Jzer.from(cursor.getString(0), Filter.class) : null;
        } finally {
            cursor.close();
        }
    }
}
