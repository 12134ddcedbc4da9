// Stand-in for the CropImageView library: an ImageView that fills its frame and keeps the picture's top in view.
package com.cesards.cropimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private CropType cropType;

    public CropImageView(Context context) {
        super(context);
    }

    public void setCropType(CropType cropType) {
        this.cropType = cropType;
        setScaleType(ScaleType.MATRIX);
        crop();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        crop();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        crop();
    }

    /** Scales the picture to cover the view, centred across and aligned to the top. */
    private void crop() {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (cropType != CropType.CENTER_TOP || drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(matrix);
    }

    /**
     * Only CENTER_TOP is defined here, and crop() acts only for it, while the library's CropType
     * also offers left, right and bottom crops.
     */
    public enum CropType {
        CENTER_TOP
    }
}
