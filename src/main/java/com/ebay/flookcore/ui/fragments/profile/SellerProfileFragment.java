/*
 * Shows another user's profile with a follow/unfollow button and a pager of that user's ads.
 * initAdPager decides whether to send a SearchRequest for the profile's ads. onSuccess stores the
 * result in mAdList, and updateAdPager fills the adapter, texts and visibility, then reports the
 * new height. A follow tap updates the follower count and the local following state at once, then
 * disables the button until the matching FollowUserRequest or UnFollowUserRequest reports back.
 * Follow callbacks reach this fragment only between onResume and onPause.
 */
package com.ebay.flookcore.ui.fragments.profile;

import android.view.View;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.fragments.UserAndItemProfileCommon;
import com.ebay.flookcore.ui.fragments.details.ItemDetailContainerFragment;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.FollowUserRequest;
import com.network.manager.networking.request.SearchRequest;
import com.network.manager.networking.request.UnFollowUserRequest;

public class SellerProfileFragment extends ShowProfileFragment {

    // Ad whose indicator is highlighted in the pager
    private Ad mCurrentAd;

    /**
     * New instance of the SellerProfileFragment
     *
     * @param profile {UserProfile} profile to show
     * @return profileFragment
     */
    public static SellerProfileFragment newInstance(UserProfile profile) {
        SellerProfileFragment profileFragment = new SellerProfileFragment();
        // The profile goes into the arguments as JSON under ARG_USER_PROFILE, and the base
        // onCreate rebuilds mProfile from it.
        profileFragment.setArguments(profileFragment.getFragmentArguments(profile));
        return profileFragment;
    }

    @Override
    protected int getRootViewResourceId() {
        return R.layout.fragment_user_profile;
    }

    @Override
    protected String getButtonText() {
        // The label follows the local following state. A logged-out viewer always gets the follow
        // label, because checkIfUserIsFollowing returns false for them.
        return checkIfUserIsFollowing()
                ? getResources().getString(R.string.user_profile_btn_unfollow)
                : getResources().getString(R.string.user_profile_btn_follow);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering lets the follow controller's request results reach onSuccess and the base
        // onError; onPause clears it by passing null.
        AppHelper.followController.registerForNetworkCallbacks(this);
    }

    @Override
    protected void onButtonClicked() {
        if (AppHelper.userController.isLoggedIn()) {
            if (checkIfUserIsFollowing()) {
                // The count and the local following list change before the request is sent. The
                // followers text is only rewritten later, in onSuccess.
                mProfile.setFollowerCount(mProfile.getFollowerCount() - 1);
                AppHelper.followController.removeFollowingToMe(mProfile);

                // Disabling the button blocks a second toggle while a request is pending;
                // onSuccess or the base onError enables it again.
                mBtnBottom.setEnabled(false);

                AppHelper.followController.sendUnFollowUser(getProfile().getUserId());
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.SELLER_PROFILE,
                        AnalyticsTracker.EventAction.UNFOLLOW_USER, "", 1);
            } else {
                mProfile.setFollowerCount(mProfile.getFollowerCount() + 1);
                AppHelper.followController.addFollowingToMe(mProfile);

                mBtnBottom.setEnabled(false);

                AppHelper.followController.sendFollowUser(getProfile().getUserId());
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.SELLER_PROFILE,
                        AnalyticsTracker.EventAction.FOLLOW_USER, "", 1);
                // Sends an engagement event to the Apptentive SDK, and only for follows.
                Apptentive.engage(getActivity(), getResources().getString(R.string.apptentive_followed_user));
            }
        } else {
            // A logged-out tap records a screen view and opens the login dialog.
            AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.SELLER_PROFILE);
            AppHelper.dialogManager.showLogInDialog(getActivity(), ItemDetailContainerFragment.class);
        }
    }

    /**
     * Checks if the logged in user is following the shown profile.
     *
     * @return followsUser - True if the logged in user follows the shown profile.
     */
    private boolean checkIfUserIsFollowing() {
        // The short-circuit order makes sure the profile and its user id are non-null before the
        // follow lookup uses the id.
        return AppHelper.userController.isLoggedIn() &&
                getProfile() != null &&
                getProfile().getUserId() != null &&
                AppHelper.userController.isUserFollowingProfile(getProfile().getUserId());
    }

    @Override
    protected void initAdPager() {
        boolean isLoggedIn = AppHelper.userController.isLoggedIn();
        String itemId = null;

        if (isLoggedIn) {
            itemId = AppHelper.userController.getProfile().getUserId();
        }

        // Ads load when the viewer is logged out, or logged in with a known id that differs from
        // the profile's id. Logged in as "u1" and viewing "u2", the first part is true and the
        // second negated part is true, so ads load. Viewing "u1" only hides the progress bar.
        if ((!isLoggedIn || (itemId != null)) && !(isLoggedIn && itemId.equals(mProfile.getUserId()))) {
            // The first pass has no list, so it sends the search; later calls reuse the stored
            // mAdList.
            if (mHorizontalScrollViewAdapter == null
                    || mAdList == null) {
                if (mProfile.getUserId() != null) {
                    mLayoutPagerContainer.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Searches the ads of this one user, page "0" with size "100". The request is
                    // tagged TAG so the base class's network observer routes the reply to
                    // onSuccess.
                    String[] users = { mProfile.getUserId() };
                    SearchRequest adsRequest = new SearchRequest(users, ShowProfileFragment.PAGE, ShowProfileFragment.PAGE_SIZE);
                    adsRequest.setTag(TAG).sendMessage();
                } else {
                    // Without a user id there is nothing to search, so only the spinner is hidden.
                    mProgressBar.setVisibility(View.GONE);
                }
            } else {
                updateAdPager();
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateAdPager() {
        // An empty list shows the no-ads text, and getUserAdsMessage also hides the pager
        // container.
        if (!mAdList.isEmpty()) {
            mTxtHasAds.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            mHorizontalScrollViewAdapter.setListAds(mAdList);
            mHorizontalScrollViewAdapter.notifyDataSetChanged();

            // refreshCurrentAdIndicator runs for each ad whose id matches mCurrentAd's id,
            // ignoring case. mCurrentAd must therefore be set before a non-empty list arrives.
            for(Ad ad : mAdList){
                if(ad.getId().equalsIgnoreCase(mCurrentAd.getId())){
                    mHorizontalScrollViewAdapter.refreshCurrentAdIndicator(mCurrentAd);
                }
            }

            // Swiping is on only for more than three ads: 3 ads gives disabled, 4 gives enabled.
            mPager.setPagingEnabled(mHorizontalScrollViewAdapter.getCount() > 3);
            int itemPosition = mPager.getCurrentItem();
            mHorizontalScrollViewAdapter.getPageWidth(itemPosition);

            mLayoutPagerContainer.setVisibility(View.VISIBLE);
            mPagerContainer.setVisibility(View.VISIBLE);
            mTxtHasAds.setText(getUserAdsMessage(true));
        } else {
            mTxtHasAds.setText(getUserAdsMessage(false));
            mProgressBar.setVisibility(View.GONE);
        }

        // Both branches change visibility, so the height is reported either way.
        notifyHeightChanged();
    }

    /**
     * Formats the ads or no_ads string with the trimmed display name. The false case also hides
     * the pager container.
     */
    public String getUserAdsMessage(boolean hasAds) {
        String message;
        if (hasAds) {
            message = String.format(getResources().getString(R.string.ads),
                    UserAndItemProfileCommon.getUserNameForDisplay(getActivity(), mProfile).trim());
        } else {
            message = String.format(getResources().getString(R.string.no_ads),
                    UserAndItemProfileCommon.getUserNameForDisplay(getActivity(), mProfile).trim());
            mPagerContainer.setVisibility(View.GONE);
        }
        return message;
    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        if (api instanceof SearchRequest) {
            SearchRequest response = (SearchRequest) api;
            Logger.info("another Posted Ad List " + ((SearchRequest) api).getResult().getAdList().size());
            mAdList = response.getResult().getAdList();
            // The profile's ad count becomes the size of the returned list.
            mProfile.setUserAdCount(mAdList.size());
            updateAdPager();
        } else if (api instanceof FollowUserRequest) {
            // The label comes from the request type rather than from getButtonText, and the count
            // shown is the one already adjusted in onButtonClicked.
            mBtnBottom.setText(getString(R.string.user_profile_btn_unfollow));
            mBtnBottom.setEnabled(true);
            mTxtFollowersCount.setText(String.valueOf(mProfile.getFollowerCount()));
        } else if (api instanceof UnFollowUserRequest) {
            mBtnBottom.setText(getString(R.string.user_profile_btn_follow));
            mBtnBottom.setEnabled(true);
            mTxtFollowersCount.setText(String.valueOf(mProfile.getFollowerCount()));
        }

        super.onSuccess(api);
    }

    @Override
    public void onPause() {
        super.onPause();

        AppHelper.followController.registerForNetworkCallbacks(null);
    }

    /**
     * Stored for the id comparison in updateAdPager.
     */
    public void setCurrentAd(Ad currentAd) {
        this.mCurrentAd = currentAd;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ties Apptentive's session to this fragment's start and stop.
        Apptentive.onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Apptentive.onStop(getActivity());
    }
}
