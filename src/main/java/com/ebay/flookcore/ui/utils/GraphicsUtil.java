/*
 * Crops a bitmap to a circle by painting it through a shader into a circle on a new square bitmap.
 * The source is never changed or recycled here, so callers decide what to do with it.
 */
package com.ebay.flookcore.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap helpers for avatars.
 */
public class GraphicsUtil {

    /**
     * The largest centred circle of the bitmap, on a transparent square; null stays null.
     */
    public static Bitmap getRoundedShape(Bitmap source) {
        if (source == null) {
            return null;
        }
        // The side is the shorter edge: a 400×300 source gives a 300×300 output.
        int size = Math.min(source.getWidth(), source.getHeight());
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        // Moves the shader so the centre square is drawn: for 400×300 the shift is -50 px in x and
        // 0 in y.
        shift.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }
}
