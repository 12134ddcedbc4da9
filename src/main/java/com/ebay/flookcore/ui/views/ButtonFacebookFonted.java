/*
 * Applies a custom typeface from the app's assets to a LoginButton when its layout sets the
 * typeFaceCustom attribute. Only the two constructors that take an AttributeSet call
 * parseAttributes, so a button built from code with just a Context keeps its default font. The
 * attribute's integer is used as an index into FONT_TYPE's declaration order, and
 * getCustomTypeFace maps each constant to an .otf path under fonts/. Reordering the constants
 * changes which font a given integer selects.
 */
package com.ebay.flookcore.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ebay.flookcore.R;
import com.facebook.widget.LoginButton;

/**
 * Class that extends facebook LoginButton in order to support custom font
 *
 */
public class ButtonFacebookFonted extends LoginButton {

    public ButtonFacebookFonted(Context context) {
        super(context);
    }

    public ButtonFacebookFonted(Context context, AttributeSet attrs) {
        super(context, attrs);

        parseAttributes(context, attrs);

    }

    public ButtonFacebookFonted(Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);

        parseAttributes(context, attrs);

    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // Reads the TextViewFonted styleable, so this button and TextViewFonted share one
        // attribute declaration and the same integer-to-font mapping.
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TextViewFonted);

        // -1 when the attribute is not set
        int typeface_ID = values.getInt( R.styleable.TextViewFonted_typeFaceCustom, -1 );

        // The default of -1 and any value at or past the constant count are skipped, leaving the
        // inherited typeface; for example 4 selects the fifth constant while 5 does nothing.
        if ( typeface_ID >= 0 && typeface_ID < FONT_TYPE.values().length)
        {
            FONT_TYPE type = FONT_TYPE.values()[typeface_ID];
            // In the layout editor's preview, asset fonts are not loaded and the default font is
            // drawn instead.
            if (!isInEditMode()) {
                setTypeface(getCustomTypeFace(context, type));
            }
        }

        // The TypedArray must be recycled once read, and it is recycled whether or not a font was
        // applied.
        values.recycle();
    }


    /**
     * Each call creates a new Typeface from the assets, with no caching, so every inflated button
     * loads its font file again.
     */
    public static final Typeface getCustomTypeFace(Context context, FONT_TYPE font_type){
        Typeface tf;
        switch (font_type){
            case Mark_Simonson_Proxima_Nova_Soft_Bold:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Mark Simonson - Proxima Nova Soft Bold.otf");
                break;
            case Mark_Simonson_Proxima_Nova_Soft_Medium:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Mark Simonson - Proxima Nova Soft Medium.otf");
                break;
            case Mark_Simonson_Proxima_Nova_Soft_Regular:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Mark Simonson - Proxima Nova Soft Regular.otf");
                break;
            case Mark_Simonson_Proxima_Nova_Soft_Semibold:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Mark Simonson - Proxima Nova Soft Semibold.otf");
                break;
            case Mika_Melvas_Signalist:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Mika Melvas - Signalist.otf");
                break;
            // Every current constant has its own case, so this branch only applies to constants
            // added later without a matching case, which then get the first font.
            default:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Mark Simonson - Proxima Nova Soft Bold.otf");
                break;

        }
        return tf;
    }

    /**
     * Ordinals are the integers the layout attribute selects, starting at 0.
     */
    public enum FONT_TYPE {
        Mark_Simonson_Proxima_Nova_Soft_Bold,
        Mark_Simonson_Proxima_Nova_Soft_Medium,
        Mark_Simonson_Proxima_Nova_Soft_Regular,
        Mark_Simonson_Proxima_Nova_Soft_Semibold,
        Mika_Melvas_Signalist
    }
}
