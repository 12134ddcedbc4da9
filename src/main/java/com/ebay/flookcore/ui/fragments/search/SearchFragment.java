/*
 * Shows the search home screen: a list of fixed top-level categories whose groups expand to show
 * their subcategories, plus a search box with keyword suggestions in the action bar. The list is
 * built at once from locally stored categories, while a categories request tagged with TAG is sent
 * and suggestion results come back through onSuccess once onResume registers this fragment under
 * that tag. In filter mode a chosen category goes to the host activity's
 * OnCategorySelectedListener; otherwise it opens a search results screen and is saved as a browsed
 * category. Only one group stays open: its position is recorded, collapsed on pause and reopened
 * on resume.
 */
package com.ebay.flookcore.ui.fragments.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.adapters.KeywordSuggestionsAdapter;
import com.ebay.flookcore.ui.adapters.SearchCategoriesAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.categories.BaseCategoryListFragment;
import com.ebay.flookcore.ui.views.SearchViewInitializer;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.Category;
import com.network.manager.networking.model.SearchSuggestions;
import com.network.manager.networking.request.GetCategoriesRequest;
import com.network.manager.networking.request.SearchSuggestionsRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Receives network results and the click and expand events of the category list; the listeners are
 * attached in onViewCreated after the adapter is set.
 */
public class SearchFragment extends BaseFragment implements NetworkCallback,
        ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    private static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Read once, when the class loads, from application resources through the AppHelper singleton;
     * the order of these ids is the order of the top-level groups.
     */
    private static final List<String> VALID_CATEGORIES = Arrays.asList(
            AppHelper.getInstance().getResources().getStringArray(R.array.main_valid_categories));

    private SearchCategoriesAdapter mListAdapter;

    private ExpandableListView mExpListView;

    /**
     * Set in onAttach from the host activity and used only when filtering is true.
     */
    private BaseCategoryListFragment.OnCategorySelectedListener mOnCategorySelectedListener;

    private KeywordSuggestionsAdapter keywordSuggestionsAdapter;
    private SearchSuggestions suggestions;
    private SearchView.OnQueryTextListener mSuggestionsSearchListener;
    /**
     * Stays false when the fragment was created without arguments; it decides whether
     * recent-category groups are shown and where category picks are sent.
     */
    private boolean filtering = false;

    /**
     * Static, so every instance shares it and it survives recreation of the fragment. It holds the
     * expanded group's index counted from the first main category, not counting recent-category
     * groups, with -1 meaning none.
     */
    private static int previousGroupPosition = -1;


    /**
     * @param filter Pass in 'true' if a selected Category should be handed to the
     *               OnCategorySelectedListener instead of showing search results.
     */
    public static SearchFragment getInstance(boolean filter) {
        // The flag is stored under "FILTER" and read back in onViewCreated.
        SearchFragment searchFragment = new SearchFragment();
        Bundle b = new Bundle();
        b.putBoolean("FILTER", filter);
        searchFragment.setArguments(b);
        return searchFragment;
    }

    @Override
    public boolean onNetworkFailureError(ClassifiedsApi<?> api) {
        return super.onNetworkFailureError(api);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Failing here, while attaching, turns a missing interface on the host into an error
            // with the activity's class name instead of a failure at the first category pick.
            mOnCategorySelectedListener = (BaseCategoryListFragment.OnCategorySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName()
                    + " must implement OnCategorySelectedListener: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.HOME_SEARCH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        getActivity().setTitle(getString(R.string.search_title));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read here rather than in onCreate, but before prepareListData, which needs the flag to
        // choose the adapter.
        if(getArguments() != null)
            filtering = getArguments().getBoolean("FILTER");

        mExpListView = (ExpandableListView) view.findViewById(R.id.search_exp_list);

        // send request to refresh local list of categories
        GetCategoriesRequest request = new GetCategoriesRequest();
        request.setTag(TAG).sendMessage();
        // The list is filled from local data right away; the categories response is not handled in
        // onSuccess, so the list isn't rebuilt when it arrives.
        prepareListData();

        mExpListView.setOnGroupExpandListener(this);
        mExpListView.setOnGroupClickListener(this);
        mExpListView.setOnChildClickListener(this);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.filter_menu_item);
        // Filtering is offered only on the results screen, so the shared menu's filter item is
        // hidden here.
        item.setVisible(false);

        final MenuItem home = menu.findItem(R.id.main_compass_menu_item);
        final MenuItem search = menu.findItem(R.id.search_menu_item);

        SearchView searchView =  (SearchView) search.getActionView();
        searchView.setSubmitButtonEnabled(false);


        final View mSearchEditFrame = searchView.findViewById(R.id.search_edit_frame);
        ViewTreeObserver vto = mSearchEditFrame.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1, which no View visibility constant equals, so the first layout pass
            // always applies the home item state.
            int visibility = -1;

            @Override
            public void onGlobalLayout() {
                int currentVisibility = mSearchEditFrame.getVisibility();
                if(currentVisibility != visibility) {
                    // While the search text field is open the home item is hidden and focus is
                    // given to the field; once the field hides again, the home item comes back.
                    if(currentVisibility == View.VISIBLE) {
                        home.setVisible(false);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSearchEditFrame.requestFocus();
                            }
                        });
                    } else {
                        home.setVisible(true);
                    }
                    visibility = currentVisibility;
                }
            }
        });

        // The returned adapter is kept so that suggestion results in onSuccess can be shown in
        // this search view.
        keywordSuggestionsAdapter = SearchViewInitializer.initForSearch(getActivity(), searchView, true, mSuggestionsSearchListener);

        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        // Consumed here so the search item's tap is not passed on.
        if (item_id == R.id.search_menu_item) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Results for requests tagged with TAG reach onSuccess only after this registration.
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);

        if(previousGroupPosition != -1) {
            mExpListView.setOnGroupExpandListener(null);
            // The expand listener is detached while the saved group is reopened, so this
            // programmatic expand does not run the collapse and record logic. The offset adds back
            // the recent groups: with 3 recent categories, a stored 2 reopens list group 5.
            mExpListView.expandGroup(previousGroupPosition + (filtering ? 0 : AppHelper.categoriesController.getRecentCategories().size()));
            mExpListView.setOnGroupExpandListener(this);

        }
    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        // Other results, such as the categories request, are ignored.
        if (api instanceof SearchSuggestionsRequest) {
            suggestions = ((SearchSuggestionsRequest) api).getResult();
            keywordSuggestionsAdapter.updateSuggestions(suggestions);
        }
    }

    @Override
    public void onError(ClassifiedsApi<?> api) {

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Child 0 stands for the whole parent category, so the parent itself is selected.
        if (childPosition == 0) {
            Category parentCategory = mListAdapter.getCategoryByGroupPosition(groupPosition);
            if (filtering) {
                mOnCategorySelectedListener.onCategorySelected(this, BaseCategoryListFragment.Mode.FILTER,
                        parentCategory.getCategoryId(), parentCategory.getCategoryName());
            } else
                AppHelper.screenManager.showSearchResultsScreen(this, SearchTabsFragment.Mode.CATEGORY, parentCategory.getCategoryId());

            // Saved with " > All" so the recent entry reads as the parent category taken whole.
            AppHelper.categoriesController.saveBrowsedCategory(parentCategory.getCategoryName() + " > All", parentCategory.getCategoryId());
        } else {
            Category category = mListAdapter.getChildCategory(groupPosition, childPosition);
            // Categories with their own children open a subcategory screen instead of being
            // selected, in the mode that matches filtering.
            if (category.getChildCount() > 0) {
                if (filtering)
                    AppHelper.screenManager.showSubCategoriesScreen(getActivity(), BaseCategoryListFragment.Mode.FILTER, category.getCategoryId(), category.getCategoryName());
                else
                    AppHelper.screenManager.showSubCategoriesScreen(getActivity(), BaseCategoryListFragment.Mode.SEARCH, category.getCategoryId(), category.getCategoryName());
            } else {
                // A leaf category is saved as browsed before being selected or searched.
                AppHelper.categoriesController.saveBrowsedCategory(category.getCategoryName(), category.getCategoryId());
                if (filtering)
                    mOnCategorySelectedListener.onCategorySelected(this, BaseCategoryListFragment.Mode.FILTER,
                            category.getCategoryId(), category.getCategoryName());
                 else
                     AppHelper.screenManager.showSearchResultsScreen(this, SearchTabsFragment.Mode.CATEGORY, category.getCategoryId());

            }
        }
        // Returning false leaves the click unconsumed by this handler.
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses the previously open group when another one is expanded. Both sides are turned
        // back into list positions by the recent-group count, which is zero while filtering.
        if(previousGroupPosition != -1 && previousGroupPosition != groupPosition - ((filtering ? 0 : AppHelper.categoriesController.getRecentCategories().size())))
            mExpListView.collapseGroup(previousGroupPosition + ((filtering ? 0 : AppHelper.categoriesController.getRecentCategories().size())));

        // Example: with 3 recent groups, expanding list group 5 stores 2; while filtering, 5 is
        // stored as is.
        previousGroupPosition = groupPosition - (filtering ? 0 : AppHelper.categoriesController.getRecentCategories().size());
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Recent-category groups open their results directly; returning true stops the list from
        // expanding them, and the record is cleared.
        if (mListAdapter.isRecentCategory(groupPosition)) {
            AppHelper.screenManager.showSearchResultsScreen(this, SearchTabsFragment.Mode.CATEGORY, mListAdapter.getRecent(groupPosition).getCategoryId());
            previousGroupPosition = -1;
            return true;
        } else if (mListAdapter.isFirstCategory(groupPosition)) {
            if (filtering)
                mOnCategorySelectedListener.onCategorySelected(this, BaseCategoryListFragment.Mode.FILTER, mListAdapter.getCategoryByGroupPosition(groupPosition).getCategoryId(), mListAdapter.getCategoryByGroupPosition(groupPosition).getCategoryName());
            else
                AppHelper.screenManager.showSearchResultsScreen(this, SearchTabsFragment.Mode.CATEGORY, null);
        }
            // False lets the list expand or collapse the group as usual, which then reaches
            // onGroupExpand.
            return false;
    }


    /*
    * Building the Adapter that has a list of parent categories and a map that contains the children for each category
    * */
    private void prepareListData() {
        // Each valid id gives one group: its category and its children, skipping ids from the
        // banned list, keyed by the parent category object.
        ArrayList<Category> parentCategories = new ArrayList<>();
        HashMap<Category, List<Category>> parentChildernArray = new HashMap<>();

        final String[] banned_ids = getResources().getStringArray(R.array.ids_banned_sub_categories);

        for (String id : VALID_CATEGORIES) {

            Category parentCategory = AppHelper.categoriesController.findCategoryById(id);
            List<Category> children = AppHelper.categoriesController.getChildCategories(id, false, banned_ids);

            parentCategories.add(parentCategory);
            parentChildernArray.put(parentCategory, children);
        }

        // When filtering no recent categories are passed, so groups start at the first main
        // category and the stored offset is zero.
        if(filtering) {
            List<Category> emptyList = Collections.emptyList();
            mListAdapter = new SearchCategoriesAdapter(getActivity(), parentCategories, emptyList, parentChildernArray, false);
        } else {
            mListAdapter = new SearchCategoriesAdapter(getActivity(), parentCategories, AppHelper.categoriesController.getRecentCategories(), parentChildernArray, true);
        }
        mExpListView.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The group is collapsed but previousGroupPosition is kept, so onResume can reopen it.
        if(previousGroupPosition != -1)
            mExpListView.collapseGroup(previousGroupPosition + ((filtering ? 0 :AppHelper.categoriesController.getRecentCategories().size())));
    }
}
