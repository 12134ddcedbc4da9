package com.ebay.flookcore.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around a CustomViewPager narrower than the screen, so the neighbouring pages show at its
 * sides: children are not clipped, and touches on the sides are passed to the pager.
 */
public class PagerContainer extends FrameLayout {

    private CustomViewPager mPager;

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CustomViewPager) {
                mPager = (CustomViewPager) getChildAt(i);
                mPager.setClipChildren(false);
            }
        }
    }

    public CustomViewPager getViewPager() {
        return mPager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPager == null) {
            return super.onTouchEvent(event);
        }
        // Re-centre the touch on the pager so taps and swipes beside it reach the pages there.
        MotionEvent moved = MotionEvent.obtain(event);
        moved.offsetLocation(-mPager.getLeft(), -mPager.getTop());
        boolean handled = mPager.dispatchTouchEvent(moved);
        moved.recycle();
        return handled;
    }
}
