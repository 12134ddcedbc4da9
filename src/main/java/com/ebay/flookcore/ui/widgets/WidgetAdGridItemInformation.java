/*
 * Shows an ad's price or a caption in one inflated text view, styled with a background drawable
 * and padding. The constructor inflates the layout into this view before looking up the text view
 * and setting the XML title, so the inflate must come first. setPrice runs the ad's price through
 * roundNumber for a compact label and falls back to Utils.populatePrice when rounding fails. The
 * two-argument setBackground stores the video flag before applying the background, because
 * setPaddingText reads that flag.
 */
package com.ebay.flookcore.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.utils.Utils;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.network.manager.networking.model.Ad;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class WidgetAdGridItemInformation extends LinearLayout {

    private static final String MONEY_SIGN = "$";

    private TextViewFonted mTxtInformation;

    private int mBackgroundImage = 0;

    /**
     * When true, setPaddingText adds the delta right padding on top of the normal left and right
     * padding.
     */
    private boolean mIsBackgroundVideoImage;

    public WidgetAdGridItemInformation(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.WidgetAdGridItemInformation,
                0, 0);
        String title = typedArray.getString(R.styleable.WidgetAdGridItemInformation_title_ad_item_information);

        widgetInflater();

        // Before the view is attached, getRootView returns this view itself, so the lookup
        // searches the children just inflated.
        mTxtInformation = (TextViewFonted) getRootView().findViewById(R.id.txtInformationWidget);
        mTxtInformation.setText(title);

        typedArray.recycle();
    }

    protected void widgetInflater() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_ad_grid_item_information, this, true);
    }

    public void setPrice(Ad currentAd) {
        if (!TextUtils.isEmpty(currentAd.getPriceValue())) {
            // roundNumber returns the contact text plus a space only when parsing or scaling
            // failed, so this comparison detects that failure.
            if (!(getResources().getString(R.string.ad_grid_item_information_contact) + " ").equals(roundNumber(currentAd.getPriceValue()))) {
                mTxtInformation.setText(roundNumber(currentAd.getPriceValue()));
            } else {
                // Rounding failed, for example on non-numeric text, so the price text comes from
                // Utils.populatePrice instead.
                mTxtInformation.setText(Utils.populatePrice(currentAd.getPriceType(), currentAd.getPriceValue(), getContext()) + " ");
            }
        } else {
            mTxtInformation.setText(Utils.populatePrice(currentAd.getPriceType(), currentAd.getPriceValue(), getContext()) + " ");
        }
    }

    /**
     * Does not update mBackgroundImage; only the two-argument overload records the resource id.
     */
    public void setBackground(int drawable) {
        mTxtInformation.setBackgroundResource(drawable);
        setPaddingText();
    }

    private void setPaddingText() {
        int paddingTopBottom = getResources().getDimensionPixelOffset(R.dimen.padding_top_bottom_text_widget_ad_grid_item);
        int paddingLeftRight = getResources().getDimensionPixelOffset(R.dimen.padding_left_right_text_widget_ad_grid_item);
        int paddingDeltaRight = getResources().getDimensionPixelOffset(R.dimen.padding_delta_right_text_widget_ad_grid_item);
        if (mIsBackgroundVideoImage) {
            mTxtInformation.setPadding(paddingLeftRight, paddingTopBottom,
                    paddingLeftRight + paddingDeltaRight, paddingTopBottom);
        } else {
            mTxtInformation.setPadding(paddingLeftRight, paddingTopBottom,
                    paddingLeftRight, paddingTopBottom);
        }
    }

    public void setBackground(int resId, boolean isBackgroundVideoImage) {
        mIsBackgroundVideoImage = isBackgroundVideoImage;
        mBackgroundImage = resId;
        setBackground(mBackgroundImage);
    }

    public String roundNumber(String value) {
        try {
            double valueParsed = Double.parseDouble(value);
            String suffix = " kmbt";
            NumberFormat formatter = new DecimalFormat("#,###.#");
            // The integer part of log10 picks the scale: 1500 gives 3.17, so size 3, the value is
            // divided by 10^3 to 1.5, formatted as "1.5" and gets suffix character 1, "k". A value
            // such as 500 keeps scale 0 and gets the space suffix.
            int size = (int) StrictMath.log10(valueParsed);
            valueParsed = valueParsed / Math.pow(10, (size / 3) * 3);
            String valueRoundFinal = formatter.format(valueParsed);
            valueRoundFinal = valueRoundFinal + suffix.charAt(size / 3);
            // Labels longer than four characters lose their decimals: 12345 scales to "12.3k",
            // five characters, and becomes "$12k ".
            valueRoundFinal = MONEY_SIGN + ((valueRoundFinal.length() > 4) ? valueRoundFinal.replaceAll("\\.[0-9]+", "") : valueRoundFinal) + " ";
            return valueRoundFinal;
        } catch (Exception e) {
            return getResources().getString(R.string.ad_grid_item_information_contact) + " ";
        }
    }

    /**
     * Returns the resource id last passed to the two-argument setBackground, or 0 if it was never
     * called.
     */
    public int getBackgroundImage() {
        return mBackgroundImage;
    }
}
