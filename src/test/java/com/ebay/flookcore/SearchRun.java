package com.ebay.flookcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ebay.flookcore.ui.activities.SearchActivity;
import com.ebay.flookcore.ui.fragments.search.SearchFragment;
import com.network.manager.networking.model.Ad;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The search tests' runs: the search configuration is read from the manifest (SearchableShadow),
 * as Android's search service does.
 */
@Config(shadows = SearchableShadow.class)
public abstract class SearchRun extends AppRun {

    /** The search screen keeps its open group in a static field, which a new process would not have. */
    @After
    public void closeGroup() {
        ReflectionHelpers.setStaticField(SearchFragment.class, "previousGroupPosition", -1);
    }

    /** The intent the app started next, without starting it. */
    static Intent nextIntent() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static SearchView searchView(SearchActivity activity) {
        return find(activity.getWindow().getDecorView(), SearchView.class);
    }

    /** The first line of each suggestion the search field offers. */
    static List<String> suggestions(SearchView view) {
        List<String> out = new ArrayList<>();
        Cursor c = view.getSuggestionsAdapter().getCursor();
        for (boolean row = c != null && c.moveToFirst(); row; row = c.moveToNext()) {
            out.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        return out;
    }

    /** Titles of the ads a results tab shows, once its page has loaded. */
    static List<String> results(SearchActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        waitUntil(() -> page.getView() != null && grid(page).getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid(page).getCount(); i++) {
            titles.add(((Ad) grid(page).getItem(i)).getTitle());
        }
        return titles;
    }

    private static ListAdapter grid(Fragment page) {
        GridView grid = page.getView().findViewById(R.id.gridViewMyAds);
        return grid.getAdapter() == null ? new android.widget.ArrayAdapter<Ad>(page.getContext(), 0) : grid.getAdapter();
    }

    /**
     * Taps the row of a list that shows the text, once the list shows it. Robolectric lays out no
     * window it does not count as shown, so the list is laid out at the screen's size here.
     */
    static void tap(AbsListView list, String text) {
        waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return row(list, text) >= 0;
        });
        int i = row(list, text);
        int position = list.getFirstVisiblePosition() + i;
        list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
    }

    private static int row(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<TextView> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            for (TextView t : texts) {
                if (t.getVisibility() == View.VISIBLE && text.equals(t.getText().toString())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static void collect(View root, List<TextView> out) {
        if (root instanceof TextView) {
            out.add((TextView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
