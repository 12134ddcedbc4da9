/*
 * Keeps its own Matrix and scale, changed by a ScaleGestureDetector for pinches and by one-finger
 * moves for panning. The first zoom step switches the view from FIT_CENTER to MATRIX, and getting
 * back to scale 1 switches it back and drops any pan. Each zoom step and each reset tells the
 * listener whether the scale is 1; a pan does not. A bitmap delivered by Picasso starts unzoomed.
 */
package com.ebay.flookcore.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.ebay.flookcore.ui.fragments.details.CustomImageViewFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Full-screen picture that zooms with two fingers (1x to 4x) and pans while zoomed. It is a
 * Picasso Target, and tells its listener whether it is back at normal scale, so the pager only
 * turns pages while the picture is not zoomed.
 */
public class PinchImageView extends ImageView implements Target {

    /**
     * Upper bound of mScale; onScale clamps the lower bound to 1.
     */
    private static final float MAX_SCALE = 4f;

    private CustomImageViewFragment.ImageViewScaleListener mListener;
    private final Matrix mMatrix = new Matrix();
    /**
     * Total zoom relative to the fitted picture.
     */
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;
    private ScaleGestureDetector mScaleDetector;

    public PinchImageView(Context context) {
        super(context);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total, then derives the step actually applied. Example: at 3.5 a
                // factor of 1.5 would give 5.25, clamped to 4, so the matrix is scaled by 4 / 3.5,
                // about 1.14.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = newScale / mScale;
                mScale = newScale;
                // The exact comparison works because the clamp returns the literal 1f whenever a
                // pinch goes below it.
                if (mScale == 1f) {
                    resetZoom();
                } else {
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setListener(CustomImageViewFragment.ImageViewScaleListener listener) {
        mListener = listener;
    }

    private void resetZoom() {
        mScale = 1f;
        mMatrix.reset();
        // FIT_CENTER makes the view compute the fitted matrix again, which applyMatrix picks up on
        // the next zoom.
        setScaleType(ScaleType.FIT_CENTER);
        notifyListener();
    }

    private void applyMatrix() {
        // True only for the first step after a reset: mMatrix then holds just this pinch step, and
        // preConcat puts the fitted matrix under it so the picture scales from its fitted size and
        // position.
        if (getScaleType() != ScaleType.MATRIX) {
            // Start from the fitted picture so zooming continues from what is shown.
            mMatrix.preConcat(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        setImageMatrix(mMatrix);
        notifyListener();
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onScale(mScale == 1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only when zoomed, with one finger and no pinch running, so the finger left
                // after a pinch does not jump the picture.
                if (mScale > 1f && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to another finger still down (index 1 if the
                // first one left, else 0), so the next move does not jump.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(keep);
                mLastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_UP:
                // Any up at scale 1 is treated as a click, even after a move; while zoomed the up
                // only ends a pan.
                if (mScale == 1f) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setImageBitmap(bitmap);
        // Also tells the listener the picture is at normal scale.
        resetZoom();
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        setImageDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        setImageDrawable(placeHolderDrawable);
    }
}
