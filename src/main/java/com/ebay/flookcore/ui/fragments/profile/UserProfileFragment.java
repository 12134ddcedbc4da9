/*
 * Shows a profile screen by specializing ShowProfileFragment. The ads section is hidden, and the
 * action button opens the edit-profile screen with the user controller's profile and the active
 * Facebook session. While resumed, the fragment registers itself for follow-controller network
 * callbacks and clears that registration on pause by passing null. After a follow or unfollow
 * request succeeds, it rereads the following count from the user controller's profile.
 */
package com.ebay.flookcore.ui.fragments.profile;

import android.os.Bundle;
import android.view.View;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.facebook.Session;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.FollowUserRequest;
import com.network.manager.networking.request.UnFollowUserRequest;

public class UserProfileFragment extends ShowProfileFragment {

    public static UserProfileFragment newInstance(UserProfile profile) {
        UserProfileFragment userProfileFragment = new UserProfileFragment();

        // Arguments must be set here, before the fragment is attached, because setArguments throws
        // once the fragment's state has been saved.
        Bundle bundle = userProfileFragment.getFragmentArguments(profile);
        userProfileFragment.setArguments(bundle);

        return userProfileFragment;
    }

    @Override
    protected void initAdPager() {
        // Setup and later updates share one path, so the ads text and pager are hidden from the
        // first layout onward.
        updateAdPager();
    }

    @Override
    protected void updateAdPager() {
        mTxtHasAds.setVisibility(View.GONE);
        mPagerContainer.setVisibility(View.GONE);
    }

    @Override
    protected int getRootViewResourceId() {
        return R.layout.fragment_user_profile_my_flook;
    }

    @Override
    protected String getButtonText() {
        return getResources().getString(R.string.user_profile_btn_edit);
    }

    @Override
    protected void onButtonClicked() {

        Session session = Session.getActiveSession();
        UserProfile profile = AppHelper.userController.getProfile();

        // The edit screen gets the user controller's profile rather than whatever profile this
        // fragment was created with.
        AppHelper.screenManager.showEditProfileScreen(getActivity(), profile, session);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.followController.registerForNetworkCallbacks(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null stops callbacks from reaching this fragment while it is paused.
        AppHelper.followController.registerForNetworkCallbacks(null);
    }

    @Override
    public void onSuccess(ClassifiedsApi<?> request) {
        super.onSuccess(request);
        if (request instanceof UnFollowUserRequest || request instanceof FollowUserRequest) {
            // The count comes from the user controller's profile, not from the request, so the
            // follow controller must have updated that profile before the callback fires.
            mTxtFollowingCount.setText(String.valueOf(AppHelper.userController.getProfile().getFollowingCount()));
        }
    }

}
