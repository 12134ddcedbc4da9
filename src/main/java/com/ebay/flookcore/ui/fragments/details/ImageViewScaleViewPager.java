/*
 * A ViewPager whose paging gestures can be switched off while an image is zoomed. onScale sets the
 * flag from the scale state reported through CustomImageViewFragment.ImageViewScaleListener, and
 * onInterceptTouchEvent defers to ViewPager only when the flag is set. The flag starts false, so
 * the pager claims no gestures until setEnabled(true) or onScale(true) is called.
 */
package com.ebay.flookcore.ui.fragments.details;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewScaleViewPager extends ViewPager implements CustomImageViewFragment.ImageViewScaleListener{

    /**
     * isEnabled and setEnabled read and write only this field, not the View's own enabled state.
     */
    private boolean enabled;
    private CustomImageViewFragment.ImageViewScaleListener mListener;

    public ImageViewScaleViewPager(Context context) {
        super(context);
    }

    public ImageViewScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is off the pager never intercepts, so a child such as a zoomed image keeps
        // receiving the touch events.
        if (this.enabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public CustomImageViewFragment.ImageViewScaleListener getListener() {
        return mListener;
    }

    public void setListener(CustomImageViewFragment.ImageViewScaleListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onScale(boolean isNormalScale) {
        enabled = isNormalScale;
    }
}
