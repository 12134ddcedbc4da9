package com.ebay.flookcore.ui.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * Fade animations shared by the post-ad form and its widgets.
 */
public class AnimationGenericUtils {

    private static final int FADE_DURATION = 500;

    /**
     * Makes the view visible and fades it in.
     */
    public void fadeInAnimation(View view, Context context) {
        view.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_DURATION);
        view.startAnimation(fadeIn);
    }

    /**
     * Fades the view out and leaves it gone.
     */
    public void fadeOutAnimation(final View view, Context context) {
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(FADE_DURATION);
        fadeOut.setAnimationListener(new GoneAtEnd(view));
        view.startAnimation(fadeOut);
    }

    /**
     * Fades the view in, keeps it shown for the given milliseconds, then fades it out and leaves
     * it gone.
     */
    public void transitionFadeInFadeOut(final View view, int time, Context context) {
        view.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(false);
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_DURATION);
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(FADE_DURATION);
        fadeOut.setStartOffset(FADE_DURATION + time);
        set.addAnimation(fadeIn);
        set.addAnimation(fadeOut);
        set.setAnimationListener(new GoneAtEnd(view));
        view.startAnimation(set);
    }

    private static class GoneAtEnd implements Animation.AnimationListener {
        private final View mView;

        GoneAtEnd(View view) {
            mView = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
