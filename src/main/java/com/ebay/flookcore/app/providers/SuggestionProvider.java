/*
 * Android content provider that records recent search queries and serves them back as search
 * suggestions.
 */
package com.ebay.flookcore.app.providers;

import android.content.SearchRecentSuggestionsProvider;

/***
 * A content provider that delivers recent search suggestions.
 */
public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.ebay.flookcore.app.providers.SuggestionProvider-1";
    /**
     * Each saved query can carry a second display line; code that saves suggestions must use this
     * same authority and mode.
     */
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

    public SuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
