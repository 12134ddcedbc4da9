package com.ebay.flookcore.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.adapters.BaseTabsAdapter;
import com.ebay.flookcore.ui.utils.FontHelper;
import com.ebay.flookcore.ui.views.HomeTabsViewPager;

public abstract class BaseTabsFragment extends BaseFragment {
    public static final int DEFAULT_SELECTED_TAB_INDEX = 1;

    public static interface GoToTopListViewListener {
        public void goToTopView();
    }

    public static interface OnTabSelectedListener {
        public void onTabSelected(int tabPosition);
    }

    protected final String TabTitleTextView = "TabTitleTextView";
    protected boolean swipeEnabled = true;
    protected BaseTabsAdapter mAdapter;
    protected HomeTabsViewPager mViewPager;
    protected LinearLayout mTabTitleHolder;
    protected TextView[] mArrTabTitleViews;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabTitleHolder = (LinearLayout) view.findViewById(R.id.viwTabTitleHolder);
        mViewPager = (HomeTabsViewPager) view.findViewById(R.id.viewpager);

        refreshAdapter();
        configViewPager();
        generateTabTitles();

        mViewPager.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void configViewPager() {
        mViewPager.setCurrentItem(getDefaultSelectedTabIndex());
        setSwipeEnable(swipeEnabled);
    }

    protected int getDefaultSelectedTabIndex() {
        return DEFAULT_SELECTED_TAB_INDEX;
    }

    protected void refreshAdapter() {
        mAdapter = getBaseTabAdapter();
        mAdapter.setPageTitles(getTabTitles());
        mViewPager.setAdapter(mAdapter);
    }

    protected abstract BaseTabsAdapter getBaseTabAdapter();

    protected abstract String[] getTabTitles();

    protected void generateTabTitles() {
        PagerAdapter adapter = mViewPager.getAdapter();
        mArrTabTitleViews = new TextView[adapter.getCount()];

        int margin = getResources().getDimensionPixelOffset(R.dimen.tabs_margin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        for (int i = 0; i < mArrTabTitleViews.length; i++) {
            mArrTabTitleViews[i] = new TextView(getActivity());
            mArrTabTitleViews[i].setGravity(Gravity.CENTER);
            mArrTabTitleViews[i].setLayoutParams(params);
            mArrTabTitleViews[i].setPadding(0, margin, 0, margin);
            mArrTabTitleViews[i].setText(adapter.getPageTitle(i));
            mArrTabTitleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            mArrTabTitleViews[i].setTag(TabTitleTextView + i);
            mArrTabTitleViews[i].setTextColor(getResources().getColor(R.color.explore_inactive_tab_text));
            mArrTabTitleViews[i].setOnClickListener(tabClickListener);
            mArrTabTitleViews[i].setSoundEffectsEnabled(mViewPager.isPagingEnabled());

            mTabTitleHolder.addView(mArrTabTitleViews[i]);
        }
        mArrTabTitleViews[mViewPager.getCurrentItem()].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_nav_down_arrow_purple);
        mArrTabTitleViews[mViewPager.getCurrentItem()].setTextColor(getResources().getColor(R.color.global_highlight_color));

        FontHelper.changeFontRecursive(getActivity(), mTabTitleHolder);
    }

    /**
     * Set ability to swipe on viewpager.
     *
     * @param isEnable true to allow swiping between pages
     */
    protected void setSwipeEnable(boolean isEnable) {
        mViewPager.setPagingEnabled(isEnable);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (mAdapter != null) {
                Fragment currentItem = (Fragment) mAdapter.instantiateItem(null, position);
                if (currentItem != null && currentItem instanceof OnTabSelectedListener) {
                    ((OnTabSelectedListener) currentItem).onTabSelected(position);
                }
            }

            highlightTab(position);
        }

        private void highlightTab(int position) {
            for (TextView textView : mArrTabTitleViews) {
                textView.setTextColor(getResources().getColor(R.color.explore_inactive_tab_text));
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            mArrTabTitleViews[position].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.arrow_purple);
            mArrTabTitleViews[position].setTextColor(getResources().getColor(R.color.global_highlight_color));
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // not respond to clicking when paging is disable
            if (mViewPager.isPagingEnabled()) {
                Object tagObj = v.getTag();
                if (tagObj != null && tagObj.toString().startsWith(TabTitleTextView)) {
                    int position = Integer.parseInt(tagObj.toString().substring(TabTitleTextView.length()));
                    if (position == mViewPager.getCurrentItem()) {
                        Fragment currentItem = (Fragment) mAdapter.instantiateItem(null, position);
                        if (currentItem != null && currentItem instanceof GoToTopListViewListener) {
                            ((GoToTopListViewListener) currentItem).goToTopView();
                        }
                    }
                    mViewPager.setCurrentItem(position, true);
                }
            }
        }
    };
}
