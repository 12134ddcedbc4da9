package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter whose rows (built by getRowView) fade and slide in the first time each position is
 * shown. Rows of a two-column grid are staggered by getAnimationDelay.
 */
public abstract class AnimatedAdapter<T> extends ArrayAdapter<T> {

    private static final int ANIMATION_DURATION = 300;
    private static final int ANIMATION_DELAY_STEP = 60;

    private final SparseBooleanArray mAnimatedPositions = new SparseBooleanArray();

    public AnimatedAdapter(Context context, int resource) {
        super(context, resource);
    }

    public abstract View getRowView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = getRowView(position, convertView, parent);
        if (row != null && !mAnimatedPositions.get(position)) {
            mAnimatedPositions.put(position, true);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0f));
            set.setDuration(ANIMATION_DURATION);
            set.setStartOffset(getAnimationDelay(position));
            row.startAnimation(set);
        }
        return row;
    }

    /**
     * Delay before the row at this position animates: the right column of a row starts a step
     * after the left one.
     */
    protected int getAnimationDelay(int position) {
        return (position % 2) * ANIMATION_DELAY_STEP;
    }

    @Override
    public void clear() {
        super.clear();
        mAnimatedPositions.clear();
    }
}
