package com.ebay.flookcore.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ebay.flookcore.ui.views.HomeTabsViewPager;

/**
 * ViewPager whose swiping between pages can be switched off: the tab screens' pager under the name
 * the detail and profile screens use.
 */
public class CustomViewPager extends HomeTabsViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
