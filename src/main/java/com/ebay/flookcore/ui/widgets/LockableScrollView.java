/*
 * Blocks scrolling by the user while setLocked(true) is in effect, by refusing touch events both
 * when intercepting and when handling them; calls such as scrollTo still work.
 */
package com.ebay.flookcore.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that the user cannot scroll while locked (e.g. while a picture is dragged).
 */
public class LockableScrollView extends ScrollView {

    private boolean mLocked = false;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, returning false keeps the scroll view from taking over a gesture that
        // starts in a child, so the child keeps receiving the moves.
        return !mLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A locked view reports each event as unhandled, so no scroll or fling starts.
        return !mLocked && super.onTouchEvent(ev);
    }
}
