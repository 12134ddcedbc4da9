/*
 * Wraps ViewPager so that one flag decides whether touches reach its paging logic. The flag starts
 * on and only the setter changes it.
 */
package com.ebay.flookcore.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the tab screens whose swiping between pages can be switched off.
 */
public class HomeTabsViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public HomeTabsViewPager(Context context) {
        super(context);
    }

    public HomeTabsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPagingEnabled() {
        return mPagingEnabled;
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off the pager never intercepts, so touches go to the pages' own views.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super makes the pager ignore drags, so the user cannot
        // swipe; page changes made in code still work.
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
