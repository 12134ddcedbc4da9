/*
 * Applies typefaces bundled in the app's assets to text, either as a span or directly on views.
 * The three typefaces are loaded lazily from assets and cached in static fields, and two cached
 * span instances wrap the regular and bold faces. getFormatted and getFormattedBold cover a whole
 * string with one of those spans, whose update hooks swap the paint's typeface at draw and measure
 * time. changeFontRecursive walks a view tree and replaces each TextView's typeface according to
 * its current style.
 */
package com.ebay.flookcore.ui.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ebay.flookcore.ui.views.TextViewFonted;

public class FontHelper extends TypefaceSpan {

    /**
     * Cached span that wraps the regular face; getFormatted reuses it for every string it returns.
     */
    private static FontHelper instance = null;
    private static FontHelper instanceBold = null;
    private final Typeface newType;
    /**
     * Cached per process: the first context passed to a getter loads the face, and later contexts
     * are not used.
     */
    private static Typeface boldFace = null;
    private static Typeface italicFace = null;
    private static Typeface normalFace = null;

    public static FontHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FontHelper("Simonson", getNormalFace(context));
        }
        return instance;
    }

    public static FontHelper getInstanceBold(Context context) {
        if (instanceBold == null) {
            instanceBold = new FontHelper("SimonsonBold", getBold(context));
        }
        return instanceBold;
    }

    public static CharSequence getFormatted(Context context, CharSequence string) {
        // A null string is returned as is; otherwise the span covers the whole text, from 0 to its
        // length.
        if (string != null) {
            SpannableString spannable = new SpannableString(string);
            spannable.setSpan(FontHelper.getInstance(context), 0, spannable.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannable;
        } else {
            return string;
        }
    }

    public static CharSequence getFormattedBold(Context context, CharSequence string) {
        SpannableString s = new SpannableString(string);
        s.setSpan(FontHelper.getInstanceBold(context), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Walks the tree depth-first through every ViewGroup child. Only leaf views are restyled, and
     * TextViewFonted views are skipped.
     */
    public static void changeFontRecursive(Context context, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                changeFontRecursive(context, vg.getChildAt(i));
            }
        } else if (view instanceof TextView && !(view instanceof TextViewFonted)) {
            TextView tv = (TextView) view;
            // Style 1 is Typeface.BOLD and 2 is Typeface.ITALIC. BOLD_ITALIC (3) and NORMAL (0)
            // get the regular face, as does a view with no typeface.
            if (tv.getTypeface() != null) {
                switch (tv.getTypeface().getStyle()) {
                case 1:
                    tv.setTypeface(getBold(context));
                    break;

                case 2:
                    tv.setTypeface(getItalic(context));
                    break;

                default:
                    tv.setTypeface(getNormalFace(context));
                }
            } else {
                tv.setTypeface(getNormalFace(context));
            }
        } else if (view instanceof Button) {
            Button btn = (Button) view;
            if (btn.getTypeface() != null) {
                switch (btn.getTypeface().getStyle()) {
                case 1:
                    btn.setTypeface(getBold(context));
                    break;

                case 2:
                    btn.setTypeface(getItalic(context));
                    break;

                default:
                    btn.setTypeface(getNormalFace(context));
                }
            }
        }

    }

    /**
     * Loads the asset only while boldFace is null; later calls return the cached face.
     */
    private static Typeface getBold(Context context) {
        if (boldFace == null) {
            boldFace = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Mark Simonson - Proxima Nova Soft Bold.otf");
        }
        return boldFace;
    }

    private static Typeface getItalic(Context context) {
        if (italicFace == null) {
            italicFace = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Mark Simonson - Proxima Nova Soft Medium.otf");

        }
        return italicFace;
    }

    private static Typeface getNormalFace(Context context) {
        if (normalFace == null) {
            normalFace = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Mark Simonson - Proxima Nova Soft Regular.otf");
        }
        return normalFace;
    }

    /**
     * The family name goes to TypefaceSpan, but drawing and measuring use newType through the
     * overrides below.
     */
    public FontHelper(String family, Typeface type) {
        super(family);
        newType = type;
    }

    /**
     * Drawing and measuring apply the same face, so measured widths match the drawn glyphs.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType);

    }

    // Fakes bold/italic when the old style asks for it but the new typeface lacks it
    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        // Example: a paint with style BOLD_ITALIC (3) and a NORMAL face (0) gives fake 3, so both
        // fake bold and a -0.25 skew are set. With a BOLD face (1), fake is 3 & ~1 = 2, so only
        // the skew is applied. A paint with no typeface counts as style 0 and fakes nothing.
        int old = (paint.getTypeface() == null) ? 0 : paint.getTypeface().getStyle();

        int fake = old & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0)
            paint.setFakeBoldText(true);

        if ((fake & Typeface.ITALIC) != 0)
            paint.setTextSkewX(-0.25f);

        paint.setTypeface(tf);

    }

}
