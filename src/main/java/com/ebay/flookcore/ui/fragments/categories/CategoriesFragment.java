/*
 * Lists the main categories as expandable groups with their subcategories as children, for the
 * mode given at creation. prepareListData looks up each id from the main_valid_categories array in
 * the categories controller and pairs it with its child categories, leaving out the banned
 * subcategory ids. Tapping a child that has children of its own opens a subcategory screen;
 * tapping a leaf shows the progress overlay, disables the list and reports the choice to the
 * listener. Only one group stays expanded, and its position is kept in a static field, so it is
 * shared by every instance and restored when the list is rebuilt.
 */
package com.ebay.flookcore.ui.fragments.categories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.adapters.CategoriesViewAdapter;
import com.network.manager.networking.model.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CategoriesFragment extends BaseCategoryListFragment implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener{
    private Category mCategory;
    private CategoriesViewAdapter listAdapter;
    private ExpandableListView expListView;
    private List<String> validCategories;
    private List<Category> listDataHeader;
    private HashMap<Category, List<Category>> listDataChild;
    /**
     * Static, so it outlives the fragment and is shared by all instances; -1 means no group has
     * been expanded yet.
     */
    private static int previousGroupPosition = -1;

    public static CategoriesFragment getInstance(Mode mode){
        CategoriesFragment myFragment = new CategoriesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_MODE, mode);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        expListView = (ExpandableListView) view.findViewById(R.id.exp_list);
        // Group order follows the order of ids in this array resource.
        validCategories = Arrays.asList(getResources().getStringArray(R.array.main_valid_categories));
        // preparing list data
        prepareListData();
        expListView.setOnGroupExpandListener(this);
        expListView.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Children are looked up with the group's Category as the map key, so the header list and
        // the map must hold the same objects, as prepareListData builds them.
        mCategory = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);

        // When an ad post is in progress, its group name is set to the top-level category of the
        // tapped child.
        if (AppHelper.postAdController.getPostAd() != null) {
            String groupName = listDataHeader.get(groupPosition).getCategoryName();

            AppHelper.postAdController.getPostAd().setGroupName(groupName);
        }
        // Example: a child with childCount 3 opens the next level, while one with childCount 0 is
        // selected; with no listener a leaf tap does nothing.
        if (mCategory.getChildCount() > 0) {
            AppHelper.screenManager.showSubCategoriesScreen(getActivity(), mMode, mCategory.getCategoryId(), mCategory.getCategoryName());
        } else if (mOnCategorySelectedListener != null) {
            hideProgress(false);
            mOnCategorySelectedListener.onCategorySelected(CategoriesFragment.this, mMode, mCategory.getCategoryId(), mCategory.getCategoryName());
        }
        // Returning false reports the click as not consumed.
        return false;
    }

    @Override
    public void hideProgress(boolean hide){
        super.hideProgress(hide);
        if (expListView != null) {
            if (hide) {
                expListView.setEnabled(true);
            } else {
                expListView.setEnabled(false);
            }
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Example: expanding group 2 while group 0 is open collapses 0 and records 2; expanding 2
        // again collapses nothing.
        if (previousGroupPosition != -1 && previousGroupPosition != groupPosition) {
            expListView.collapseGroup(previousGroupPosition);
        }
        previousGroupPosition = groupPosition;
    }

    @Override
    public void onResume(){
        super.onResume();
        getActivity().setTitle(getString(R.string.categories_fragment));
        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.POST_AD_CATEGORY);
    }

    /*
    * Preparing the list data
    */
    private void prepareListData() {

        // These ids are passed to getChildCategories to leave banned subcategories out of each
        // group's children.
        String[] banned_ids = getResources().getStringArray(R.array.ids_banned_sub_categories);

        listDataChild = new HashMap<Category, List<Category>>();
        listDataHeader = new ArrayList<Category>();
        for (String id : validCategories) {
            Category category = AppHelper.categoriesController.findCategoryById(id);
            listDataHeader.add(category);
            List<Category> subCategories = AppHelper.categoriesController.getChildCategories(id, false, banned_ids);
            listDataChild.put(category, subCategories);
        }
        listAdapter = new CategoriesViewAdapter(getActivity(), listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

        listAdapter.notifyDataSetChanged();

        // Re-expands the last recorded group, which may have been set by an earlier instance
        // because the field is static.
        if (previousGroupPosition != -1) {
            expListView.expandGroup(previousGroupPosition);
        }
    }

    /**
     * Returns the last tapped child, or null before any child has been tapped.
     */
    protected Category getCategory(){
        return mCategory;
    }
}
