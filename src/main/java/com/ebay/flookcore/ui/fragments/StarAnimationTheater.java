/*
 * Runs a full-screen, non-cancelable dialog that flies a star from one view's screen position to
 * another's, then fades a confirmation group in and out and dismisses itself. newInstance stores
 * both screen positions and an animate flag in the arguments, onCreateView binds the views, and
 * onResume starts showAnimation. The end of the move, or the path that skips it, calls
 * showConfirmationDialog. That method fades in, waits one second and calls hideConfirmationDialog,
 * whose fade-out dismisses the dialog. A listener given to setStarListener receives the move
 * callbacks, so it must be set before the dialog resumes.
 */
package com.ebay.flookcore.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.ebay.flookcore.R;

/**
 * @desc Animation of a star from one position to another.
 * The star moves from the coordinates of the origin view to the
 * coordinates of the target view.
 *
 */
public class StarAnimationTheater extends DialogFragment {

    /**
     * Carries the moving copy of the star; the move runs on it, and it is set GONE when the move
     * ends.
     */
    private View mAnimatedStar;
    /**
     * Resting star of the confirmation group: hidden when the move ends, then faded in and out
     * together with the container and the text.
     */
    private View mStar;
    private ViewGroup mStarContainer;
    private View mText;

    /**
     * No-op default, so showAnimation can notify it without a null check; setStarListener replaces
     * it. It is a plain field, not an argument, so a fragment rebuilt by the system starts again
     * with this no-op.
     */
    private Animation.AnimationListener mListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * For this use case, we are using a fullscreen dialog which will be closed after animation process ends
     * including a short fade animation of star and text container.
     * If no target is given, the star is not moved.
     */
    public static StarAnimationTheater newInstance(View target, View origin) {
        StarAnimationTheater f = new StarAnimationTheater();
        Bundle b = new Bundle();
        int[] fromPos = new int[2];
        int[] toPos = new int[2];
        // Assumes a move; overwritten to false below when no target is given.
        b.putBoolean("animate", true);

        // With no target both positions come from origin, so origin must never be null. For
        // example, origin at (100, 400) stores both from and to as (100, 400), and showAnimation
        // skips the move because animate is false.
        if (target == null) {
            target = origin;
            b.putBoolean("animate", false);
        }

        // Screen pixel positions of each view's top-left corner, read now because only these
        // numbers go into the arguments; the views must already be laid out for the values to mean
        // anything.
        target.getLocationOnScreen(toPos);
        origin.getLocationOnScreen(fromPos);

        b.putFloat("xTo", toPos[0]);
        b.putFloat("yTo", toPos[1]);
        b.putFloat("xFrom", fromPos[0]);
        b.putFloat("yFrom", fromPos[1]);

        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-title full-screen theme; onCreateView then makes the window background transparent so
        // the screen beneath stays visible around the star.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_star_animation, container, false);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mAnimatedStar = v.findViewById(R.id.animated_star);
        mAnimatedStar.setVisibility(View.VISIBLE);

        mStar = v.findViewById(R.id.star);
        mStarContainer = (ViewGroup) v.findViewById(R.id.starContainer);
        mText = v.findViewById(R.id.text);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back presses and outside touches cannot close the dialog, so it ends only through
        // hideConfirmationDialog. Each resume calls showAnimation again and restarts the sequence.
        getDialog().setCancelable(false);
        showAnimation();
    }


    public void showAnimation() {

        Bundle b = this.getArguments();
        AnimationSet as = new AnimationSet(true);
        // A missing key reads as false, which takes the no-move path.
        boolean animate = b.getBoolean("animate");

        // Every path below calls mListener, which does nothing until setStarListener is
        // called.
        if (animate) {

            // ABSOLUTE makes each value a pixel offset from the animated star's laid-out position.
            // The star's own screen position is subtracted on each frame, so the screen
            // coordinates are reached.
            final int[] starPos = new int[2];
            TranslateAnimation ta = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, b.getFloat("xFrom"),
                    TranslateAnimation.ABSOLUTE, b.getFloat("xTo"),
                    TranslateAnimation.ABSOLUTE, b.getFloat("yFrom"),
                    TranslateAnimation.ABSOLUTE, b.getFloat("yTo")) {
                // Example: the star is laid out at screen (50, 50) and moves from (100, 400) to
                // (300, 100). At time 0 the parent offset is (100, 400); subtracting (50, 50)
                // leaves (50, 350), which draws the star at screen (100, 400). At the end it lands
                // at (300, 100).
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    mAnimatedStar.getLocationOnScreen(starPos);
                    t.getMatrix().postTranslate(-starPos[0], -starPos[1]);
                }
            };

            // Both parts last 500 ms and accelerate, so the star speeds up toward the target while
            // it fades in from transparent.
            ta.setInterpolator(new AccelerateInterpolator());
            ta.setDuration(500);
            as.addAnimation(ta);

            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
            aa.setDuration(500);
            aa.setInterpolator(new AccelerateInterpolator());

            as.addAnimation(aa);

            // Forwards to mListener by reading the field at each callback, so whichever listener
            // is set at that moment is the one notified.
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mListener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // disable the original star
                    mStar.setVisibility(View.INVISIBLE);

                    // hide the animated star
                    mAnimatedStar.setVisibility(View.GONE);

                    // The caller is told after both stars are hidden and before the confirmation
                    // fade starts.
                    mListener.onAnimationEnd(animation);

                    // start short fade animation
                    showConfirmationDialog();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    mListener.onAnimationRepeat(animation);
                }
            });
            mAnimatedStar.startAnimation(as);
        } else {

            // No Animation exists on this path, so the listener receives null and must accept it;
            // the confirmation then starts at once.
            mListener.onAnimationEnd(null);
            showConfirmationDialog();
        }


    }

    /**
     * Returns this so the call can chain onto newInstance before the dialog is shown.
     */
    public StarAnimationTheater setStarListener(Animation.AnimationListener l) {
        mListener = l;
        return this;
    }

    public void showConfirmationDialog() {
        // One 250 ms fade-in is started on all three views, and its end schedules the fade-out
        // 1000 ms later. The whole sequence with a move takes 500 + 250 + 1000 + 250 = 2000 ms.
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(250);
        aa.setInterpolator(new AccelerateInterpolator());
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Created on the thread running the animation callback, the UI thread, so
                // hideConfirmationDialog runs there too.
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideConfirmationDialog();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mStar.startAnimation(aa);
        mStarContainer.startAnimation(aa);
        mText.startAnimation(aa);

        // The views are made visible in the same pass that starts the fade, so they first draw
        // through the fade from alpha 0.
        mStar.setVisibility(View.VISIBLE);
        mStarContainer.setVisibility(View.VISIBLE);
        mText.setVisibility(View.VISIBLE);
    }

    public void hideConfirmationDialog() {
        // Reverse of the confirmation fade: the same 250 ms, from full opacity down to 0, on the
        // same three views.
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(250);
        aa.setInterpolator(new AccelerateInterpolator());
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal removes the dialog and with it the fragment, which ends the sequence.
                getDialog().dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mStar.startAnimation(aa);
        mStarContainer.startAnimation(aa);
        mText.startAnimation(aa);
    }

}
