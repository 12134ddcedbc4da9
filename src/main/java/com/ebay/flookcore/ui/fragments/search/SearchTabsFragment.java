/*
 * Shows search results as tabs, each an ad grid whose search is built from the current mode,
 * criteria and filter, with one sort order per tab. Mode and criteria say whether the criteria is
 * a category id or a keyword. The starting mode and criteria are kept so that dismissing the
 * filter banner returns to them. refresh is the one path that applies a new search: it writes the
 * values back into the arguments, updates the title and banner, and makes the pager rebuild every
 * page through the adapter's forceUpdate.
 */
package com.ebay.flookcore.ui.fragments.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.app.utils.search.Filter;
import com.ebay.flookcore.app.utils.search.SearchCategoryStrategy;
import com.ebay.flookcore.app.utils.search.SearchKeywordStrategy;
import com.ebay.flookcore.app.utils.search.SearchStrategy;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.adapters.BaseTabsAdapter;
import com.ebay.flookcore.ui.fragments.BaseTabsFragment;
import com.ebay.flookcore.ui.fragments.feeds.AdGridFragment;
import com.ebay.flookcore.ui.utils.FontHelper;
import com.ebay.flookcore.ui.utils.TextGenerator;
import com.ebay.flookcore.ui.views.SearchViewInitializer;
import com.network.manager.networking.model.Category;

public class SearchTabsFragment extends BaseTabsFragment {

    /**
     * the key for setting the search mode in the bundle
     */
    public static final String MODE = "mode";
    /**
     * the key for setting the search criteria in the bundle
     */
    public static final String CRITERIA = "criteria";
    /**
     * the current mode when the fragment is created
     */
    private Mode mMode;
    /**
     * the current search string when the fragment is created
     */
    private String mCriteria;

    /**
     * Set only once, from the first arguments or from saved state, and never by refresh;
     * cancelFilter goes back to them.
     */
    private Mode mOriginalMode;
    private String mOriginalSearch = null;
    /**
     * the current filter when the fragment is created
     */
    private Filter mFilter;
    private LinearLayout mLlFilterApplied;

    public static SearchTabsFragment getInstance(Mode mode,
                                                 String explicitCriteria, Filter filter) {

        // The bundle starts from the filter's own form, and criteria and mode are added to it, so
        // onCreate can read all three from the arguments.
        Bundle b = Jzer.to(filter);
        b.putString(CRITERIA, explicitCriteria);
        b.putSerializable(MODE, mode);
        SearchTabsFragment f = new SearchTabsFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read first, but only the original values survive it; the arguments then
        // overwrite mode, criteria and filter, which refresh keeps current.
        if (savedInstanceState != null) {
            mOriginalSearch =  savedInstanceState.getString("mOriginalSearch");
            mCriteria = savedInstanceState.getString("mCriteria");
            mFilter = Jzer.from(savedInstanceState.getString("mFilter"), Filter.class);
            mMode = (Mode) savedInstanceState.getSerializable("mMode");
            mOriginalMode = (Mode) savedInstanceState.getSerializable("mOriginalMode");
        }

        // The originals are taken from the arguments only when saved state did not supply them, so
        // a recreated fragment keeps its first search.
        if (getArguments() != null) {
            mCriteria = getArguments().getString(CRITERIA);
            if (mOriginalSearch == null)
                mOriginalSearch = mCriteria;

            mMode = (Mode) getArguments().getSerializable(MODE);
            if (mOriginalMode == null)
                mOriginalMode = mMode;
            mFilter = Jzer.from(getArguments(), Filter.class);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_my_feeds, container, false);

        mLlFilterApplied = (LinearLayout) rootView.findViewById(R.id.viewFilterApplied);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mFilter != null) {
            displayFilter(TextGenerator.toString(getActivity(), mFilter));
        }
        // The pager comes from the base class; opening on the default tab shows the newest results
        // first.
        mViewPager.setCurrentItem(getDefaultSelectedTabIndex());
    }


    public void displayFilter(String alertMessage) {

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        View alertsView = getActivity().getLayoutInflater().inflate(R.layout.alert_messages, null);
        FontHelper.changeFontRecursive(getActivity(), alertsView);

        // The banner replaces any earlier one, so repeated calls from refresh never stack alerts.
        if (mLlFilterApplied != null) {
            mLlFilterApplied.removeAllViews();
            alertsView.setLayoutParams(params);

            mLlFilterApplied.addView(alertsView);
            mLlFilterApplied.setVisibility(View.VISIBLE);

            ImageView closeAlert = (ImageView) alertsView.findViewById(R.id.alert_image_button_close);
            closeAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLlFilterApplied.removeAllViews();
                    mLlFilterApplied.setVisibility(View.GONE);

                    // Closing the banner rebuilds the tab titles, then restores the search that
                    // was opened without a filter.
                    mTabTitleHolder.removeAllViews();
                    generateTabTitles();

                    cancelFilter();
                }
            });
            TextView alertText = (TextView) alertsView.findViewById(R.id.alert_textview_message);
            alertText.setText(alertMessage);
        }

        // Set even when there is no holder; tapping the banner reopens the filter screen with the
        // current mode, criteria and filter.
        alertsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.screenManager.showSearchFilterScreen(getActivity(), mMode, mCriteria, mFilter);
            }
        });
    }

    /**
     * Example: a search opened on a category, then given the keyword "bike", runs as KEYWORD with
     * a filter holding that category; cancelling returns to the category search with no filter.
     */
    private void cancelFilter() {
        mFilter = null;
        mCriteria = mOriginalSearch;
        mMode = mOriginalMode;
        refresh(mMode, mCriteria, mFilter);
    }

    @Override
    protected BaseTabsAdapter getBaseTabAdapter() {
        // The base class's adapter is reused when present, so repeated calls do not create a
        // second one.
        return mAdapter != null?
                mAdapter :
                new SearchResultsTabsAdapter(getChildFragmentManager(), getActivity());
    }

    @Override
    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.search_feeds_tab_titles);
    }

    @Override
    public void onResume() {
        // The action bar icon is cleared and the title set from the current mode each time the
        // screen returns.
        super.onResume();
        ((BaseActivity) getActivity()).getSupportActionBar().setIcon(0);
        setTitle();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The action bar is shown again unless the activity itself is finishing.
        if (getActivity() != null && !getActivity().isFinishing())
            ((BaseActivity) getActivity()).getSupportActionBar().show();
    }


    private void setTitle() {
        // A null category id stands for all categories, and a parent category gets " > All" to
        // show that its whole branch is searched.
        switch (mMode) {
            case CATEGORY:
                if (mCriteria == null) {
                    getActivity().setTitle(getResources().getString(R.string.categories_all));
                } else if (AppHelper.categoriesController.isParentCategory(mCriteria)) {
                    getActivity().setTitle(AppHelper.categoriesController.getCategoryHierarchyString(mCriteria) + " > All");
                } else
                    getActivity().setTitle(AppHelper.categoriesController.getCategoryHierarchyString(mCriteria));
                break;
            case KEYWORD:
                getActivity().setTitle(mCriteria);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mMode", mMode);
        outState.putString("mCriteria", mCriteria);
        // The filter is stored as a string and read back in onCreate.
        outState.putString("mFilter", Jzer.st(mFilter));
        outState.putString("mOriginalSearch", mOriginalSearch);
        outState.putSerializable("mOriginalMode", mOriginalMode);

    }

    public void updateSearchCriteria(Mode newMode, String newCriteria) {
        // Going from a category to a keyword search keeps the category as a filter together with
        // the keyword; other changes keep the current filter as it is.
        if (newMode.equals(Mode.KEYWORD) && mMode.equals(Mode.CATEGORY)) {
            if (mCriteria != null && !mCriteria.isEmpty()) {
                Category category = AppHelper.categoriesController.findCategoryById(mCriteria);
                mFilter = new Filter(newCriteria, null, 0, 0, category);
            }
            mMode = Mode.KEYWORD;
        }
        refresh(newMode, newCriteria, mFilter);
    }

    public void refresh(Mode mode, String criteria, Filter filter) {
        mMode = mode;
        mCriteria = criteria;
        mFilter = filter;
        // Writing back into the arguments lets a later onCreate, after recreation, read the
        // current search rather than the first one.
        if (getArguments() != null) {
            getArguments().putString(Filter.class.getName(), Jzer.st(mFilter));
            getArguments().putString(CRITERIA, criteria);
            getArguments().putSerializable(MODE, mode);
        }
        setTitle();
        // With no filter the banner is hidden and the tab titles are rebuilt.
        if (mFilter != null) {
            displayFilter(TextGenerator.toString(getActivity(), mFilter));
        } else {
            mTabTitleHolder.removeAllViews();
            generateTabTitles();
            mLlFilterApplied.setVisibility(View.GONE);
        }
        getActivity().invalidateOptionsMenu();
        // After the options menu is rebuilt and the default tab selected, the adapter's
        // forceUpdate makes every page be built again from the new values.
        mViewPager.setCurrentItem(getDefaultSelectedTabIndex());
        ((SearchResultsTabsAdapter) mAdapter).forceUpdate();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.search_menu_item);
        SearchView searchView = (SearchView) item.getActionView();
        SearchViewInitializer.initForSearch(getActivity(), searchView, true, null);

        MenuItem home = menu.findItem(R.id.main_compass_menu_item);
        home.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();

        if (item_id == R.id.filter_menu_item) {
            AppHelper.screenManager.showSearchFilterScreen(getActivity(), mMode, mCriteria, mFilter);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each page gets its own strategy: keyword or category search by mode, sorted by its tab
     * index, and each call records a screen view.
     */
    private SearchStrategy buildStrategy(int index) {
        SearchStrategy searchStrategy = null;
        switch (mMode) {
            case KEYWORD:
                AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.RESULTS_SEARCH_LIST);
                searchStrategy = new SearchKeywordStrategy(mCriteria, mFilter, getSortType(index));
                break;
            case CATEGORY:
                AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.RESULTS_BROWSE_LIST);
                searchStrategy = new SearchCategoryStrategy(mCriteria, mFilter, getSortType(index));
                break;
        }
        return searchStrategy;
    }

    private SearchStrategy.SortType getSortType(int tabIndex) {
        // Tab 0 sorts newest first, tab 1 nearest first, tab 2 cheapest first; any other index
        // gets no sort.
        switch (tabIndex) {
            case 0:
                AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.RESULTS_SEARCH_RECENT);
                return SearchStrategy.SortType.DATE_DESCENDING;
            case 1:
                AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.RESULTS_SEARCH_NEARBY);
                return SearchStrategy.SortType.DISTANCE_ASCENDING;
            case 2:
                return SearchStrategy.SortType.PRICE_ASCENDING;
            default:
                return SearchStrategy.SortType.NOTHING;
        }
    }

    @Override
    protected int getDefaultSelectedTabIndex() {
        return DEFAULT_SELECTED_TAB_INDEX;
    }

    private class SearchResultsTabsAdapter extends BaseTabsAdapter {
        /**
         * The pager asks for this value on every change; it stays POSITION_UNCHANGED so pages are
         * kept, except inside forceUpdate.
         */
        private int changed = POSITION_UNCHANGED;

        public SearchResultsTabsAdapter(FragmentManager fm, Context context) {
            super(fm, context);
        }

        @Override
        public int getItemPosition(Object item) {
            return changed;
        }

        @Override
        public Fragment getItem(int i) {
            SearchStrategy strategy = buildStrategy(i);
            return AdGridFragment.getInstance(strategy);
        }

        // temporarily report every page as gone so the pager recreates them
        public void forceUpdate() {
            changed = POSITION_NONE;
            notifyDataSetChanged();
            // Reset right after the notify, so later data changes keep the existing pages.
            changed = POSITION_UNCHANGED;
        }

        @Override
        public void destroyItem(final ViewGroup container, int position, final Object object) {
            // Pages that are no longer added are removed through a transaction on this fragment's
            // child manager instead of the adapter's default removal.
            if (((Fragment) object).isAdded())
                super.destroyItem(container, position, object);
            else
                SearchTabsFragment.this.getChildFragmentManager().beginTransaction().remove((Fragment) object).commit();
        }
    }


    /**
     * Tab 0, the newest-first tab.
     */
    public static final int DEFAULT_SELECTED_TAB_INDEX = 0;

    /**
     * Says whether the criteria is a category id or a search keyword.
     */
    public enum Mode {
        CATEGORY,
        KEYWORD
    }
}
