/*
 * Builds grid cells for user profiles, each showing a circular profile picture, a display name, an
 * ad count and a follow button. A color index derived from the user id selects both the cell
 * background and the avatar placeholder and error images. Tapping the picture opens that user's
 * details unless the id matches the logged-in user id. The follow button is hidden only on the
 * signed-in user's own profile, and its label shows whether that user is already followed. Follow
 * clicks go to the listener set through setFollowListener, together with the button, the profile
 * and the position.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.fragments.UserAndItemProfileCommon;
import com.ebay.flookcore.ui.utils.CircleTransform;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.network.manager.networking.model.UserProfile;
import com.squareup.picasso.Picasso;

public class FollowGridViewAdapter extends AnimatedAdapter<UserProfile> {
    private OnFollowButtonClickListener mFollowListener;

    public FollowGridViewAdapter(Context context) {
        // Passes 0 as the layout resource because rows are inflated in getRowView.
        super(context, 0);
    }

    @Override
    public View getRowView(final int position, View convertView, ViewGroup parent) {
        ItemHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_seller, parent, false);
            viewHolder = new ItemHolder();
            viewHolder.followButton = (Button) convertView.findViewById(R.id.follow_button);
            viewHolder.sellerImage = (ImageView) convertView.findViewById(R.id.seller_image);
            viewHolder.sellerNickname = (TextViewFonted) convertView.findViewById(R.id.tv_seller_nickname);
            viewHolder.sellerAds = (TextView) convertView.findViewById(R.id.tv_seller_ads);
            viewHolder.sellerContainer = (LinearLayout) convertView.findViewById(R.id.seller_container);
            convertView.setTag(viewHolder);
        } else {
            // recycle existing view if passed as parameter
            viewHolder = (ItemHolder) convertView.getTag();
        }

        final UserProfile seller = getItem(position);
        if (seller != null && viewHolder != null) {
            int profileColor = UserController.getProfileColor(seller.getUserId());
            // profileColor is used as an index into the background array, so it must fall within
            // that array's range.
            viewHolder.sellerContainer.setBackgroundResource(UserAndItemProfileCommon.getFollowGridBackgrounds()[profileColor]);
            // Picasso fits and crops the image to the view and makes it circular. It shows the
            // color's default avatar while loading and the other avatar if loading fails.
            Picasso.with(getContext())
                .load(seller.getProfilePictureUrl())
                    .fit()
                    .centerCrop()
                    .transform(new CircleTransform())
                    .placeholder(UserAndItemProfileCommon.getBgDefaultAvatars(profileColor))
                    .error(UserAndItemProfileCommon.getBgAvatars(profileColor))
                    .into(viewHolder.sellerImage);
            viewHolder.sellerNickname.setText(UserAndItemProfileCommon.getUserNameForDisplay(getContext(), seller));
            // The ad count is both the plural selector and the format argument, so one ad and
            // several ads use different strings.
            viewHolder.sellerAds.setText(getContext().getResources().getQuantityString(R.plurals.user_ads,
                    seller.getUserAdCount(), seller.getUserAdCount()));

            // A new listener is attached on every bind so that it captures this row's profile.
            viewHolder.sellerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!seller.getUserId().equals(AppHelper.userController.getProfile().getLoggedInUserId())) {
                        String title = "User Details";
                        AppHelper.screenManager.showItemDetail( (BaseActivity) getContext(), null, seller.getUserId(), false, title);
                    }
                }
            });

            // Hidden only when a user is logged in and this profile is their own; signed-out users
            // see the button on every cell.
            if(!AppHelper.userController.isLoggedIn()
                    || !AppHelper.userController.getProfile().getUserId().equals(seller.getUserId())) {
                viewHolder.followButton.setVisibility(View.VISIBLE);
                viewHolder.followButton.setEnabled(true);
                viewHolder.sellerContainer.setClickable(true);
                // The label offers unfollow for users already followed and follow otherwise.
                if (AppHelper.followController.isFollowedByMe(seller.getUserId())) {
                    viewHolder.followButton.setText(getContext().getResources().getText(R.string.followers_unfollow_seller));
                } else {
                    viewHolder.followButton.setText(getContext().getResources().getText(R.string.followers_follow_seller));
                }
                viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the bind-time position; taps do nothing until setFollowListener
                        // has been called.
                        if (mFollowListener != null) {
                            mFollowListener.onFollowButtonClicked((Button) v, seller, position);
                        }
                    }
                });
            } else {
                // INVISIBLE keeps the button's space in the layout.
                viewHolder.followButton.setVisibility(View.INVISIBLE);
                viewHolder.sellerContainer.setClickable(false);
            }
        }
        return convertView;
    }

    public void setFollowListener(OnFollowButtonClickListener followListener) {
        this.mFollowListener = followListener;
    }

    /**
     * Callback for follow taps; the button passed is the one that was tapped.
     */
    public interface OnFollowButtonClickListener {
        public void onFollowButtonClicked(Button button, UserProfile seller, int position);
    }

    private class ItemHolder {
        private LinearLayout sellerContainer;
        private Button followButton;
        private ImageView sellerImage;
        private TextViewFonted sellerNickname;
        private TextView sellerAds;
    }
}
