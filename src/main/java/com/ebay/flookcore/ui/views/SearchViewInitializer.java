/*
 * Sets up a support-library SearchView in one of two ways. initForSearch takes the searchable
 * configuration from the activity's component, attaches a new KeywordSuggestionsAdapter and the
 * query listener, then returns the adapter to the caller. initForLocation sets only a
 * string-resource hint and the listener. Both share initUi, which sets the iconified state,
 * plain-text input, the icons, and clears focus.
 */
package com.ebay.flookcore.ui.views;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Gravity;
import android.widget.ImageView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.adapters.KeywordSuggestionsAdapter;

import java.util.WeakHashMap;

public class SearchViewInitializer {

    public static KeywordSuggestionsAdapter initForSearch(Activity context, SearchView searchView, boolean iconified, SearchView.OnQueryTextListener querryTextListener) {
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        // getSearchableInfo returns null when the activity has no searchable configuration, and
        // that value goes to both the adapter and the view; the adapter receives a new, empty
        // WeakHashMap.
        KeywordSuggestionsAdapter keywordSuggestionsAdapter = new KeywordSuggestionsAdapter(context, searchView, searchManager.getSearchableInfo(context.getComponentName()), new WeakHashMap<>());
        searchView.setSearchableInfo(searchManager.getSearchableInfo(context.getComponentName()));
        searchView.setGravity(Gravity.FILL_HORIZONTAL);
        searchView.setSuggestionsAdapter(keywordSuggestionsAdapter);
        searchView.setOnQueryTextListener(querryTextListener);
        // Runs after the adapter and listener are attached here, but first in initForLocation,
        // where the hint is set afterwards.
        initUi(searchView, iconified);
        return keywordSuggestionsAdapter;
    }

    public static void initForLocation(Activity context, SearchView searchView, boolean iconified, SearchView.OnQueryTextListener querryTextListener) {
        initUi(searchView, iconified);
        searchView.setQueryHint(context.getResources().getString(R.string.locations_enter_code));
        searchView.setOnQueryTextListener(querryTextListener);
    }

    private static void initUi(SearchView searchView, boolean iconified) {
        // The view always collapses by default, and setIconified then applies the caller's current
        // state on top of that.
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(iconified);
        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        searchView.setGravity(Gravity.FILL_HORIZONTAL);

        // Use the same search icon for the collapsed and the expanded state
        ImageView v = (ImageView) searchView.findViewById(R.id.search_button );
        v.setImageResource(R.drawable.search_black);
        ImageView mic = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        mic.setImageResource(R.drawable.search_black);
        // Done last so the field does not start out focused after setup.
        searchView.clearFocus();
    }
}
