/*
 * Lists the direct child categories of one category and reports the tapped one to the listener.
 * getInstance stores the mode, category id and name in the arguments; onCreate reads the id and
 * name, and onViewCreated binds the list and fills it through setData with each name capitalized
 * and trimmed. A tap shows the progress overlay, disables the list and calls onCategorySelected;
 * without a listener, taps do nothing.
 */
package com.ebay.flookcore.ui.fragments.categories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.adapters.SubCategoriesAdapter;
import com.network.manager.networking.model.Category;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SubCategoriesFragment extends BaseCategoryListFragment {
    /** Implementation and inherited attributes **/
    private Category mCategory;
    private String idCategory;
    private String nameCategory;
    private ListView listViewCategories;
    private static final String ARGS_CATEGORY_ID = "idcategory";
    private static final String ARGS_CATEGORY_NAME = "namecategory";
    private SubCategoriesAdapter adapter;

    public static SubCategoriesFragment getInstance(Mode mode, String idCategory, String nameCategory) {
        SubCategoriesFragment myFragment = new SubCategoriesFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_CATEGORY_ID, idCategory);
        args.putString(ARGS_CATEGORY_NAME, nameCategory);
        args.putSerializable(ARGS_MODE, mode);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            idCategory = getArguments().getString(ARGS_CATEGORY_ID);
            nameCategory = getArguments().getString(ARGS_CATEGORY_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_view_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listViewCategories = (ListView) view.findViewById(R.id.categories_list_view);
        // Re-binds the same frm_progress view that the base class looks up in super.onViewCreated.
        mProgressBar = (FrameLayout) view.findViewById(R.id.frm_progress);
        // Repeated here because the call made inside super.onViewCreated runs before
        // listViewCategories is assigned on first creation, so that call cannot enable the list.
        hideProgress(true);
        setData(idCategory,nameCategory);

        listViewCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /* Listener para click na categoria
             */
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                if (mOnCategorySelectedListener != null) {
                    // The chosen category is kept in mCategory before the callback runs.
                    mCategory = adapter.getItem(position);
                    // Shows the overlay in POST mode and disables the list until the selection has
                    // been handled.
                    hideProgress(false);
                    mOnCategorySelectedListener.onCategorySelected(SubCategoriesFragment.this, mMode, mCategory.getCategoryId(), mCategory.getCategoryName());
                }
            }
        });
    }

    /** Public Methods and Callbacks **/
    public void hideProgress(boolean hide) {
        // The overlay follows the base-class rule; a true argument then enables the list and false
        // disables it, when the list is bound.
        super.hideProgress(hide);
        if (listViewCategories != null)
            if (hide) {
                listViewCategories.setEnabled(true);
            } else {
                listViewCategories.setEnabled(false);
            }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the id is saved; onCreate reads both id and name from the arguments, not from this
        // bundle.
        savedInstanceState.putString(ARGS_CATEGORY_ID, idCategory);
    }

    @Override
    public void onResume(){
        super.onResume();
        // StringUtils.capitalize upper-cases only the first character and passes null through, so
        // a null name gives a null title; this replaces the uncapitalized title set in setData.
        getActivity().setTitle(StringUtils.capitalize(nameCategory));
    }

    /**
     * Fetches the children without a banned-id filter and rewrites each returned Category's name
     * in place.
     */
    private void setData(String idCategory,String headCategoryName){
        List<Category> categories = AppHelper.categoriesController.getChildCategories(idCategory, false);
        getActivity().setTitle(headCategoryName);
        for(Category cat: categories){
            // Capitalize runs before trim, so a leading space hides the first letter: " cars"
            // stays " cars" after capitalize and becomes "cars", still lowercase, after trim.
            cat.setCategoryName(StringUtils.capitalize(cat.getCategoryName()).trim());
        }
        adapter = new SubCategoriesAdapter(getActivity(),categories);
        adapter.addAll(categories);
        listViewCategories.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
