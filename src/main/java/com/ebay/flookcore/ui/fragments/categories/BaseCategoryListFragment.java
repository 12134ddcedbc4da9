/*
 * Base for the category pickers: it reads the Mode from the arguments, takes the host activity as
 * the OnCategorySelectedListener when it implements that interface, and controls the frm_progress
 * overlay that subclasses show while a selection is handled. The overlay is hidden on view
 * creation and shown only on request in POST mode.
 */
package com.ebay.flookcore.ui.fragments.categories;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.fragments.BaseFragment;

public class BaseCategoryListFragment extends BaseFragment {
    /** Fragments interfaces **/
    protected OnCategorySelectedListener mOnCategorySelectedListener;
    /** Implementation and inherited attributes **/
    protected Mode mMode;
    protected FrameLayout mProgressBar;
    protected static final String ARGS_MODE = "mode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMode = (Mode) getArguments().getSerializable(ARGS_MODE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement the interface, the listener stays null and subclasses
        // skip the selection callback.
        if (activity instanceof OnCategorySelectedListener)
            mOnCategorySelectedListener = (OnCategorySelectedListener) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (FrameLayout) view.findViewById(R.id.frm_progress);
        hideProgress(true);
    }

    /** Public Methods and Callbacks **/
    public interface OnCategorySelectedListener {
        void onCategorySelected(BaseFragment baseCategoryListFragment, BaseCategoryListFragment.Mode mMode, String idCategory, String nameCategory);
    }

    public void hideProgress(boolean hide) {
        // Example: hideProgress(false) in SEARCH or FILTER mode still hides the overlay; only POST
        // mode makes it visible.
        if (hide || mMode == Mode.FILTER || mMode == Mode.SEARCH) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public enum Mode {
        POST, SEARCH, FILTER
    }
}
