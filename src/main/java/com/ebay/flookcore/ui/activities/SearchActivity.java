/*
 * Handles search input and the category and location pickers used while searching. A search or
 * view intent delivered to the running activity opens a keyword results screen and saves the query
 * to recent suggestions together with any stored filter. The special query "--delete" clears that
 * history instead. A category pick either returns to the filter screen and passes the pick on to
 * it, or opens category results, depending on the picker's mode. A location pick always returns to
 * the filter screen. Apptentive is started and stopped with the activity.
 */
package com.ebay.flookcore.ui.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.provider.SearchRecentSuggestions;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.providers.SearchRecentSuggestionsProvider;
import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.app.utils.search.Filter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.LocationListFragment;
import com.ebay.flookcore.ui.fragments.categories.BaseCategoryListFragment;
import com.ebay.flookcore.ui.fragments.categories.BaseCategoryListFragment.OnCategorySelectedListener;
import com.ebay.flookcore.ui.fragments.search.SearchFilterFragment;
import com.ebay.flookcore.ui.fragments.search.SearchTabsFragment;
import com.network.manager.networking.model.Location;

public class SearchActivity extends SecondLevelActivity implements BaseCategoryListFragment.OnCategorySelectedListener,
        LocationListFragment.OnLocationSelectedListener {

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            showSearchResult(intent);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            showSearchResult(intent);
        }
    }

    public void showSearchResult(Intent intent) {
        String query = intent.getStringExtra(SearchManager.QUERY);
        // Mode 3 is DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES, so the second argument to
        // saveRecentQuery becomes the suggestion's second line; the authority and mode must match
        // the provider's own setup.
        final SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                "com.ebay.flookcore.app.providers.SearchRecentSuggestionsProvider", 3);
        // A null query fails this check and is looked up and saved like any other.
        if (query != null && "--delete".equals(query)) {
            suggestions.clearHistory();
        } else {
            // look up a filter stored for this query, if any
            Filter filter = SearchRecentSuggestionsProvider.getFilterIfExits(this, query);
            // The filter, converted by Jzer.st, is stored as the suggestion's second line next to
            // the query.
            suggestions.saveRecentQuery(query, Jzer.st(filter));

            AppHelper.screenManager.showSearchResultsScreen(this, SearchTabsFragment.Mode.KEYWORD, query, filter);
        }
    }

    @Override
    public void onCategorySelected(BaseFragment origin, BaseCategoryListFragment.Mode searchMode, String categoryId,
            String categoryName) {
        // Modes other than FILTER and SEARCH do nothing.
        switch (searchMode) {
            case FILTER:
                // Popping back first makes SearchFilterFragment the fragment in the container,
                // which the cast below relies on; it then receives the pick with a null origin.
                AppHelper.screenManager.backToFirstInstance(this, SearchFilterFragment.class);
                OnCategorySelectedListener handler =
                        (OnCategorySelectedListener)getSupportFragmentManager().findFragmentById(R.id.container);
                handler.onCategorySelected(null, searchMode, categoryId, categoryName);
                break;
            case SEARCH:
                // The category is saved as browsed and an Apptentive event is engaged before the
                // results open from the picking fragment.
                AppHelper.categoriesController.saveBrowsedCategory(categoryName, categoryId);
                Apptentive.engage(this, getResources().getString(R.string.apptentive_saved_search));
                AppHelper.screenManager.showSearchResultsScreen(origin, SearchTabsFragment.Mode.CATEGORY, categoryId);
                break;
        }
    }

    @Override
    public void onLocationSelected(BaseFragment origin, Location location) {
        // Same pattern as FILTER: pop back to the filter screen, then forward the location to it
        // with a null origin.
        AppHelper.screenManager.backToFirstInstance(this, SearchFilterFragment.class);
        LocationListFragment.OnLocationSelectedListener handler =
                (LocationListFragment.OnLocationSelectedListener)getSupportFragmentManager()
                        .findFragmentById(R.id.container);
        handler.onLocationSelected(null, location);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with Apptentive.onStop so the SDK follows the activity's visible lifetime.
        Apptentive.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Apptentive.onStop(this);
    }
}
