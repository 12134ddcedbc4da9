/*
 * Measures itself with an effectively unbounded height so that every row is laid out at once,
 * leaving all scrolling to an enclosing ScrollView.
 */
package com.ebay.flookcore.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView that is as tall as all its rows, for use inside a ScrollView (it never scrolls itself).
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the size within the bits a MeasureSpec has for size; AT_MOST
        // with that size makes ListView add up the heights of all rows instead of fitting them to
        // one screen.
        int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeight);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Storing the measured height in the layout params keeps that full height for later
            // layout passes.
            params.height = getMeasuredHeight();
        }
    }
}
