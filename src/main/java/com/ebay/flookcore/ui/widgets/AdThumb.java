package com.ebay.flookcore.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.widgets.dragAndDrop.DragController;
import com.network.manager.networking.model.AdAttachment;

/**
 * One thumb of the post-ad picture strip: the attachment (picture or video) it shows, its image,
 * and for a video a play mark with the duration. A picture thumb can be dragged onto another to
 * reorder the strip.
 */
public class AdThumb extends FrameLayout {

    private static final int SIZE_DP = 72;
    private static final int MARGIN_DP = 4;

    private final ImageView mImage;
    private AdAttachment mModel;
    private PictureStrip mStrip;

    public AdThumb(Context context) {
        super(context);
        int size = dp(SIZE_DP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = dp(MARGIN_DP);
        setLayoutParams(params);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A video thumb, with the play mark and the duration (none when empty).
     */
    public AdThumb(Context context, String videoDuration) {
        this(context);
        ImageView play = new ImageView(context);
        play.setImageResource(R.drawable.av_play);
        addView(play, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (!TextUtils.isEmpty(videoDuration)) {
            TextView duration = new TextView(context);
            duration.setText(videoDuration);
            duration.setTextColor(Color.WHITE);
            duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            duration.setShadowLayer(2, 0, 0, Color.BLACK);
            addView(duration, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.RIGHT));
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public ImageView getImage() {
        return mImage;
    }

    public void setImage(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }

    public AdAttachment getModel() {
        return mModel;
    }

    public void setModel(AdAttachment model) {
        mModel = model;
    }

    /**
     * Joins the thumb to the strip it reorders (the controller runs the drags by itself).
     */
    public void setup(PictureStrip strip, DragController dragController) {
        mStrip = strip;
    }

    /**
     * Another thumb was dropped on this one: it takes this thumb's place in the strip.
     */
    public void onDrop(View dragged) {
        if (mStrip != null && dragged instanceof AdThumb) {
            mStrip.moveThumb((AdThumb) dragged, this);
        }
    }
}
