/*
 * Shows a user's avatar, name, ad count and follow state in an inflated layout. The XML
 * constructor inflates the layout, caches its child views, takes the shared ColorHelper and shows
 * the not-following state; the other constructors chain to it, so the views exist before any
 * setter runs. showFollowing swaps between the follow button and the following label with its
 * check mark. setRandomColor picks one background color the first time it is called.
 */
package com.ebay.flookcore.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.utils.ColorHelper;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.squareup.picasso.Picasso;

public class WidgetInformationIUserAdItem extends LinearLayout {

    private ImageView mUserAvatar;

    private ImageView mCheckImage;

    private TextViewFonted mUserName;

    private TextView mTxtFollowing;

    private TextView mNumberAds;

    private Button mButFollow;

    private boolean mIsFollowing = false;

    private ColorHelper mColorHelper;

    /**
     * 0 means no random color has been picked yet; setRandomColor uses it as its guard.
     */
    private int mColor = 0;

    private static final String ITEM_REF = "ad";

    public WidgetInformationIUserAdItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.WidgetInformationIUserAdItem,
                0, 0);
        String userName = typedArray.getString(R.styleable.WidgetInformationIUserAdItem_title_ad_user_name);

        widgetInflater();

        // Before attachment getRootView returns this view, so these lookups search the children
        // just inflated.
        mUserAvatar = (ImageView) getRootView().findViewById(R.id.userAvatar);
        mCheckImage = (ImageView) getRootView().findViewById(R.id.checkImage);
        mUserName = (TextViewFonted) getRootView().findViewById(R.id.userName);
        mUserName.setText(userName);
        mTxtFollowing = (TextView) getRootView().findViewById(R.id.txtFollowing);
        mNumberAds = (TextView) getRootView().findViewById(R.id.numAds);

        mButFollow = (Button) getRootView().findViewById(R.id.followButton);

        mColorHelper = ColorHelper.getInstance(context);

        // mIsFollowing is still false at this point, so a new widget always starts with the follow
        // button shown.
        showFollowing(mIsFollowing);

        typedArray.recycle();
    }

    /**
     * With null attributes the XML name is null, so the name and count are set afterwards, and the
     * follow state passed in replaces the default shown by the chained constructor.
     */
    public WidgetInformationIUserAdItem(String userName, String numberOfAds, boolean following, Context context){
        this(context, null);
        setUserName(userName);
        setNumberAds(numberOfAds);
        mIsFollowing = following;

        mColorHelper = ColorHelper.getInstance(context);

        showFollowing(following);
    }

    public WidgetInformationIUserAdItem(Context context) {
        this(context, null);
    }

    protected void widgetInflater() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_information_user_ad_item, this, true);
    }

    public void showFollowing(boolean show) {
        if (show) {
            mButFollow.setVisibility(GONE);
            mTxtFollowing.setVisibility(VISIBLE);
            mCheckImage.setVisibility(VISIBLE);
        } else {
            mTxtFollowing.setVisibility(GONE);
            mCheckImage.setVisibility(GONE);
            mButFollow.setVisibility(VISIBLE);
        }
    }

    public void setRandomColor() {
        // Only the first call picks a color; later calls keep it. A helper that returned 0 would
        // leave the guard open.
        if (mColor == 0) {
            mColor = mColorHelper.getRandomColor();
            setBackground(mColor);
        }
    }

    public void setBackground(int color) {
        setBackgroundColor(color);
    }

    public void setButtonBackground(int color) {
        mButFollow.setBackgroundColor(color);
    }

    public void setUserName(String userName) {
        mUserName.setText(userName);
    }

    public void setNumberAds(String numberOfAds) {
        // Appends the item word after a space, e.g. "3" becomes "3 ad".
        mNumberAds.setText(numberOfAds + " " + ITEM_REF);
    }

    public void setUserAvatar(String url) {
        // RGB_565 decodes the avatar without alpha at two bytes per pixel, half the memory of
        // ARGB_8888.
        Picasso.with(getContext()).load(url).config(Bitmap.Config.RGB_565).into(mUserAvatar);
    }

    public String getUserName() {
        return mUserName.getText().toString();
    }
}
