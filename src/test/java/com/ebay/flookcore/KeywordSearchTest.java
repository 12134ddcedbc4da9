package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;

import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** Keyword search from Home, with server suggestions, recent searches and the results tabs. */
public class KeywordSearchTest extends SearchRun {

    @After
    public void windowsDefault() {
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Test
    public void typingSuggestsSubmittingShowsResultsAndKeepsTheQuery() {
        HomeActivity home = enterAsGuest();
        shadowOf(home).clickMenuItem(R.id.search_menu_item);
        // SearchView asks for suggestions only while its window is shown, as Android marks it.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, nextIntent()).setup();

        SearchView view = searchView(search.get());
        view.setIconified(false);
        view.setQuery("bike", false);
        waitUntil(() -> suggestions(view).equals(Collections.singletonList("road bike 56cm")));

        // SearchView sends the query as a search intent; singleTop hands it to the open screen.
        view.setQuery("bike", true);
        Intent submitted = nextIntent();
        assertEquals(Intent.ACTION_SEARCH, submitted.getAction());
        search.newIntent(submitted);
        waitUntil(() -> "bike".equals(search.get().getTitle().toString()));
        assertEquals(Collections.singletonList("Road bike 56cm"), results(search.get(), 0));

        // The query is kept: typing again offers it after the server's suggestions.
        SearchView again = searchView(search.get());
        again.setIconified(false);
        again.setQuery("bik", false);
        waitUntil(() -> suggestions(again).equals(Arrays.asList("road bike 56cm", "bike")));

        // "--delete" clears the kept queries.
        again.setQuery("--delete", true);
        search.newIntent(nextIntent());
        again.setQuery("bike", false);
        waitUntil(() -> suggestions(again).equals(Collections.singletonList("road bike 56cm")));
    }
}
