/*
 * Base fragment for profile screens. onCreate rebuilds the UserProfile from JSON in the arguments
 * or the saved state, and onViewCreated binds the views and builds the ad pager adapter. Each
 * onResume registers the network observer under TAG and the message-box listener, then refreshes
 * counts and the button through updateView; onPause undoes the registrations. Subclasses supply
 * the layout, the button text, the pager set-up and update, and the button action. Block and
 * unblock confirmations call the message-box controller, and its success or error events refresh
 * the block section. Height changes go to an optional listener after re-layout.
 */
package com.ebay.flookcore.ui.fragments.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.app.messagebox.MBError;
import com.ebay.flookcore.app.messagebox.MBSuccess;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent;
import com.ebay.flookcore.ui.adapters.HorizontalScrollImageViewAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.UserAndItemProfileCommon;
import com.ebay.flookcore.ui.fragments.follow.FollowGridFragment;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.ebay.flookcore.ui.widgets.CustomViewPager;
import com.ebay.flookcore.ui.widgets.PagerContainer;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.FollowUserRequest;
import com.network.manager.networking.request.UnFollowUserRequest;

import java.util.List;

public abstract class ShowProfileFragment extends BaseFragment implements NetworkCallback, View.OnClickListener, MessageBoxController.MessageboxEventNotificator {

    /**
     * Page values are strings because SearchRequest takes them as strings.
     */
    protected static final String PAGE_SIZE = "100";
    protected static final String PAGE = "0";
    /**
     * The same key serves the fragment arguments and the saved instance state.
     */
    protected static final String ARG_USER_PROFILE = "profileUser";

    protected RelativeLayout mLayoutPagerContainer;
    private LinearLayout mViewUserFollowingLayout;
    private LinearLayout mViewUserFollowersLayout;
    protected CustomViewPager mPager;
    protected PagerContainer mPagerContainer;
    /**
     * Created in onViewCreated and null before that, which refreshCurrentAdIndicator checks.
     */
    protected HorizontalScrollImageViewAdapter mHorizontalScrollViewAdapter;

    protected TextView mTxtFollowingCount;
    protected TextView mTxtFollowersCount;
    protected Button mBtnBottom;
    protected TextViewFonted mTxtHasAds;
    private TextView mTxtAchievementCount;
    private TextView mTxtDescription;
    protected ProgressBar mProgressBar;
    protected View rootView;

    // flag the seller
    private TextViewFonted blockTheSellerTV;
    private TextViewFonted blockTheSellerWrongTV;
    private LinearLayout layoutBlockSeller;
    /**
     * Read from the message-box controller in updateBlockTexts and changed by onMBEvent. It picks
     * the block or the unblock dialog on tap.
     */
    private boolean isUserBlocked = false;

    protected UserProfile mProfile;
    protected List<Ad> mAdList;

    private int mProfileColor;

    private int achievements = 0;

    /**
     * The adapter gets this listener when it is built in onViewCreated, so it must be set before
     * then to take effect.
     */
    private HorizontalScrollImageViewAdapter.OnImageClickListener mOnImageClickListener;
    protected OnHeightChangedListener onHeightChangedListener;

    private LinearLayout viewUserAchievementLayout;

    /**
     * When false, the block section is shown only if the user is already blocked.
     */
    private boolean showBlockUser;

    protected Bundle getFragmentArguments(UserProfile profile) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_PROFILE, profile.toJsonString());
        return args;
    }

    public UserProfile getProfile() {
        return mProfile;
    }

    /**
     * Needs the views from onViewCreated, because updateTagline and updateBlockTexts write to
     * them.
     */
    public void setProfile(UserProfile profile) {
        mProfile = profile;
        initAdPager();
        updateTagline();
        updateBlockTexts();
    }

    /**
     * Called on every onResume. The color comes from the user id and picks the button background
     * and the pager indicator.
     */
    public void updateView() {
        mProfileColor = UserController.getProfileColor(mProfile.getUserId());
        mBtnBottom.setText(getButtonText());
        // Without a user id the button is disabled and gets the background chosen for that case.
        boolean hasUserId = mProfile.getUserId() != null? true:false;
        mBtnBottom.setBackgroundResource(UserAndItemProfileCommon.getBtnBackgrounds(mProfileColor, hasUserId));
        mBtnBottom.setEnabled(hasUserId);
        mTxtFollowingCount.setText(String.valueOf(mProfile.getFollowingCount()));
        mTxtFollowersCount.setText(String.valueOf(mProfile.getFollowerCount()));
        mTxtAchievementCount.setText(String.valueOf(achievements));

        // Keeps as many offscreen pages as the adapter has at this moment, so every ad page stays
        // alive.
        mPager.setOffscreenPageLimit(mHorizontalScrollViewAdapter.getCount());
        mHorizontalScrollViewAdapter.setIndicatorColor(UserAndItemProfileCommon.getSortDownArrow(mProfileColor));
    }

    abstract protected String getButtonText();

    /**
     * Init Ad's Pager
     */
    abstract protected void initAdPager();

    /**
     * Update Ad's Pager with posted Ads
     */
    abstract protected void updateAdPager();

    public void updateTagline() {

        if (!TextUtils.isEmpty(mProfile.getUserTagline())) {
            mTxtDescription.setVisibility(View.VISIBLE);
            mTxtDescription.setText(mProfile.getUserTagline());
            // Posting puts the gravity change on the view's message queue, so it runs after this
            // call returns rather than at once.
            mTxtDescription.post(new Runnable() {
                @Override
                public void run() {
                    mTxtDescription.setGravity(Gravity.LEFT);
                }
            });
        } else {
            mTxtDescription.setVisibility(View.GONE);
        }

        // Showing or hiding the tagline changes the fragment's height.
        notifyHeightChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewUserAchievementLayout = (LinearLayout)view.findViewById(R.id.view_user_achievement_count);
        // Logged-in taps open the achievements screen for this profile. Otherwise a screen view is
        // tracked and the login dialog opens.
        viewUserAchievementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.userController.isLoggedIn()) {

                    AppHelper.screenManager.showAchievementsScreen(getActivity(), mProfile.getUserId());
                } else {
                    AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.VIP);
                    AppHelper.dialogManager.showLogInDialog(getActivity(), ShowProfileFragment.class);
                }
            }
        });

        mProgressBar = (ProgressBar) view.findViewById(R.id.user_profile_progress);
        mLayoutPagerContainer = (RelativeLayout) view.findViewById(R.id.layout_pager_container);

        mViewUserFollowersLayout = (LinearLayout) view.findViewById(R.id.view_user_followers_count);
        mViewUserFollowersLayout.setOnClickListener(this);
        mViewUserFollowingLayout = (LinearLayout) view.findViewById(R.id.view_user_following_count);
        mViewUserFollowingLayout.setOnClickListener(this);
        mTxtFollowingCount = (TextView) view.findViewById(R.id.txt_user_following_count);
        mTxtFollowersCount = (TextView) view.findViewById(R.id.txt_user_followers_count);
        mTxtAchievementCount = (TextView) view.findViewById(R.id.txt_user_achievement_count);
        mBtnBottom = (Button) view.findViewById(R.id.btn_bottom);

        mTxtDescription = (TextView) view.findViewById(R.id.txt_user_profile_description);
        mTxtHasAds = (TextViewFonted) view.findViewById(R.id.txt_has_ads);
        mPagerContainer = (PagerContainer) view.findViewById(R.id.pager_container);
        // mProfile must already be set by onCreate here. Its user id picks the profile color, and
        // the color picks the arrow drawable given to the adapter.
        mProfileColor = UserController.getProfileColor(mProfile.getUserId());
        int mArrowDrawable = UserAndItemProfileCommon.getSortDownArrow(mProfileColor);
        mHorizontalScrollViewAdapter = new HorizontalScrollImageViewAdapter(getActivity(), mOnImageClickListener, mArrowDrawable);
        mPager = mPagerContainer.getViewPager();
        mPager.setAdapter(mHorizontalScrollViewAdapter);
        mPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        // Children are not clipped to the pager's bounds.
        mPager.setClipChildren(false);

        mBtnBottom.setOnClickListener(this);

        layoutBlockSeller = (LinearLayout) view.findViewById(R.id.layout_flag_seller);
        blockTheSellerWrongTV = (TextViewFonted) view.findViewById(R.id.block_seller_wrong);
        blockTheSellerTV = (TextViewFonted) view.findViewById(R.id.block_seller);
        // Whether a tap blocks or unblocks depends on the cached isUserBlocked flag.
        blockTheSellerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUserBlocked) {
                    unBlockSeller();
                } else {
                    blockSeller();
                }
            }
        });
        updateBlockTexts();
    }

    private void updateBlockTexts() {
        // The numeric message-box id becomes a string, for example 42 becomes "42".
        isUserBlocked = AppHelper.messageboxController.isUserBlocked("" + mProfile.getQbUserId());

        // With showBlockUser set, the section shows the text that fits the state. Without it, the
        // section shows only for a blocked user, with the unblock text, and is hidden otherwise.
        if (showBlockUser) {
            if (isUserBlocked) {
                updateBlockUserUI(MessageBoxEvent.MessageBoxSuccessIdentificator.BLOCKED_USER);
            } else {
                updateBlockUserUI(MessageBoxEvent.MessageBoxSuccessIdentificator.UNBLOCKED_USER);
            }
            this.layoutBlockSeller.setVisibility(View.VISIBLE);
        } else if (isUserBlocked) {
            updateBlockUserUI(MessageBoxEvent.MessageBoxSuccessIdentificator.BLOCKED_USER);
            this.layoutBlockSeller.setVisibility(View.VISIBLE);
        } else {
            this.layoutBlockSeller.setVisibility(View.GONE);
        }
    }

    private void updateBlockUserUI(MessageBoxEvent.MessageBoxSuccessIdentificator eventType) {
        if (eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.BLOCKED_USER) {
            this.blockTheSellerTV.setText(getString(R.string.unblock_this_seller));
            this.blockTheSellerWrongTV.setVisibility(View.GONE);
        } else if (eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.UNBLOCKED_USER) {
            this.blockTheSellerTV.setText(getString(R.string.block_this_seller));

            this.blockTheSellerWrongTV.setVisibility(View.VISIBLE);
        }
        // Re-enables the label that a confirmed dialog disabled.
        this.blockTheSellerTV.setClickable(true);
    }

    private void unBlockSeller() {
        String title = getString(R.string.unblock_seller_title);
        String msg = getString(R.string.unblock_seller_message);
        AppHelper.dialogManager.showDialog(getActivity(),title,msg, getString(R.string.post_ads_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the unblock request and disables the label until onMBEvent or
                // onMBErrorEvent arrives. "No" does nothing.
                AppHelper.messageboxController.flagSeller(""+mProfile.getQbUserId(), false);
                blockTheSellerTV.setClickable(false);
            }
        }, getString(R.string.post_ads_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        },true);
    }

    private void blockSeller() {
        String title = getString(R.string.block_seller_title);
        String msg = getString(R.string.block_seller_message);
        AppHelper.dialogManager.showDialog(getActivity(),title,msg, getString(R.string.post_ads_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the block request and disables the label until a message-box
                // event arrives.
                AppHelper.messageboxController.flagSeller(""+mProfile.getQbUserId(), true);
                blockTheSellerTV.setClickable(false);
            }
        }, getString(R.string.post_ads_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        },true);
    }

    @Override
    public void onMBEvent(MBSuccess event) {
        // Other event types leave the flag as it is but still refresh the section.
        if(event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.BLOCKED_USER) {
            isUserBlocked = true;
        } else if(event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.UNBLOCKED_USER) {
            isUserBlocked = false;
        }
        updateBlockTexts();
        // Applying the event again also makes the label clickable when updateBlockTexts has hidden
        // the section and skipped that step.
        updateBlockUserUI(event.eventType);
    }

    @Override
    public void onMBErrorEvent(MBError errorEvent) {
        // On error the text stays the same and the label becomes tappable again for a retry.
        this.blockTheSellerTV.setClickable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh creation reads the arguments; a recreation reads what onSaveInstanceState wrote.
        // Without either, mProfile is not set here.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                mProfile = new UserProfile(args.getString(ARG_USER_PROFILE));
            }
        } else {
            mProfile = new UserProfile(savedInstanceState.getString(ARG_USER_PROFILE));
        }

        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.MY_PROFILE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as JSON so onCreate can rebuild the same profile.
        outState.putString(ARG_USER_PROFILE, mProfile.toJsonString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getRootViewResourceId(), container, false);
        return rootView;
    }

    abstract protected int getRootViewResourceId();

    @Override
    public void onResume() {
        super.onResume();

        // Replies to requests tagged TAG reach onSuccess and onError until onPause removes the
        // observer and pauses that tag.
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);
        AppHelper.messageboxController.addListener(this);
        // Refreshes counts and the button on every return to the screen, for example after follows
        // change elsewhere.
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();

        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
        AppHelper.messageboxController.removeListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        boolean itsMe = false;

        // Marks the viewer's own profile by comparing user ids; the owner may open their lists
        // even when they are empty.
        if (AppHelper.userController.isLoggedIn() &&
                AppHelper.userController.getProfile().getUserId().equals(mProfile.getUserId())) {
            itsMe = true;
        }

        if (AppHelper.userController.isLoggedIn()) {
            if (i == R.id.view_user_following_count) {
                // Another user's list with a count of zero opens nothing; for example, following
                // count 0 on someone else's profile ignores the tap.
                if (mProfile.getFollowingCount() != 0 || itsMe) {
                    AppHelper.screenManager.showFollowersScreen(getActivity(), FollowGridFragment.MODE.FOLLOWING, mProfile.getUserId());
                }
            } else if (i == R.id.view_user_followers_count) {
                if (mProfile.getFollowerCount() != 0 || itsMe) {
                    AppHelper.screenManager.showFollowersScreen(getActivity(), FollowGridFragment.MODE.FOLLOWERS, mProfile.getUserId());
                }
            } else if (i == R.id.btn_bottom) {
                onButtonClicked();
            }
        } else {
            // Any of these taps while logged out only records a screen view and opens the login
            // dialog.
            AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.VIP);
            AppHelper.dialogManager.showLogInDialog(getActivity(), ShowProfileFragment.class);
        }
    }

    /**
     * Left empty for subclasses to override.
     */
    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
    }

    public void updateAchievementsCount() {
        achievements = 0;
        // Uses the controller's owned-achievements count, then makes the achievements row
        // tappable.
        achievements = AppHelper.achievementController.getOwnedAchievementsCount();
        mTxtAchievementCount.setText(String.valueOf(achievements));
        viewUserAchievementLayout.setClickable(true);
    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        // Only follow and unfollow failures are handled: they re-enable the button that
        // onButtonClicked disabled.
        if (api instanceof FollowUserRequest || api instanceof UnFollowUserRequest) {
            mBtnBottom.setEnabled(true);
        }
    }

    abstract protected void onButtonClicked();

    public void setOnImageClickListener(HorizontalScrollImageViewAdapter.OnImageClickListener onImageClickListener) {
        mOnImageClickListener = onImageClickListener;
    }

    protected void notifyHeightChanged() {
        if (onHeightChangedListener != null) {
            // Asks for a re-layout, then reads the height in a posted runnable so it runs after
            // this call returns. Nothing happens when no listener is set.
            rootView.requestLayout();
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    onHeightChangedListener.onHeightChanged(rootView.getHeight());
                }
            });
        }
    }

    public void setOnHeightChangedListener(OnHeightChangedListener listener) {
        this.onHeightChangedListener = listener;
    }

    public void refreshCurrentAdIndicator(Ad currentSelectedPostedAd){
        // Does nothing until onViewCreated has created the adapter.
        if(mHorizontalScrollViewAdapter!=null) {
            mHorizontalScrollViewAdapter.refreshCurrentAdIndicator(currentSelectedPostedAd);
        }
    }

    public boolean isShowBlockUser() {
        return showBlockUser;
    }

    public void setShowBlockUser(boolean showBlockUser) {
        this.showBlockUser = showBlockUser;
    }
}
