/*
 * Shows the signed-in user's header (name, round avatar, colour theme and latest achievement)
 * above a tab pager, with a sliding panel that reveals a nested profile fragment. onCreateView
 * binds the views and reads the "goto_messages" argument, and onViewCreated paints the header from
 * the profile cached in the user controller. onResume registers for network results and expands
 * the panel with sliding off; for a logged-in user it also attaches the profile fragment and
 * requests fresh user information and achievements. onSuccess routes each reply, and the panel
 * collapse and expand callbacks swap the drag handle and switch tab paging on or off.
 */
package com.ebay.flookcore.ui.fragments.myflook;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.app.utils.search.SearchUserAdsStrategy;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.adapters.BaseTabsAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.BaseTabsFragment;
import com.ebay.flookcore.ui.fragments.UserAndItemProfileCommon;
import com.ebay.flookcore.ui.fragments.messagebox.MyChatsFragment;
import com.ebay.flookcore.ui.fragments.profile.UserProfileFragment;
import com.ebay.flookcore.ui.utils.CircleTransform;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.ebay.flookcore.ui.views.slidingPanel.SlidingUpPanelLayout;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.model.purchases.Achievement;
import com.network.manager.networking.request.GetAchievementsForUser;
import com.network.manager.networking.request.GetAvailableAchievements;
import com.network.manager.networking.request.UserInformationRequest;
import com.squareup.picasso.Picasso;

/**
 * Displays the user profile at the top, and the my tabs on the bottom. It uses
 * the common logic from {@link BaseTabsFragment}
 */
public class MyFlookTabsFragment extends BaseTabsFragment implements NetworkCallback, SlidingUpPanelLayout.PanelSlideListener {
    /**
     * Kept so updateSlidingPaneHeight and updateView can post work to run after the next layout
     * pass, when measured heights are valid.
     */
    private View rootView;
    private UserProfile mUserProfile;
    private ImageView mUserImageView;
    private TextViewFonted mUserNameTextView;
    private LinearLayout achievementLayout;
    private ImageView mUserAchievementImage;
    private TextViewFonted mUserAchievementTitle;
    private LinearLayout mHeaderTopLayout;
    private LinearLayout mTabBars;
    private View separator1;
    private View separator2;
    /**
     * Colour index derived from the logged-in user id; it selects the header background, the
     * separator colour and the placeholder and error avatar drawables.
     */
    private int mProfileColor;
    /**
     * Read from the "goto_messages" argument; configViewPager opens the chats tab at index 2 when
     * it is true.
     */
    private boolean mGoToMessages = false;

    private SlidingUpPanelLayout mProfileSlidingPane;
    private UserProfileFragment mUserProfileFragment;
    private ScrollView mProfilePane;
    private ImageView mPreferencesWheelImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Needed so onCreateOptionsMenu is called to inflate the watchlist menu.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_my_flook, container, false);
        mUserImageView = (ImageView) rootView.findViewById(R.id.user_image);
        mUserNameTextView = (TextViewFonted) rootView.findViewById(R.id.tv_user_nickname);
        achievementLayout = (LinearLayout) rootView.findViewById(R.id.achievement_layout);
        // The icon and title are looked up inside achievementLayout, so both belong to the block
        // that onResume makes visible for logged-in users.
        mUserAchievementImage = (ImageView) achievementLayout.findViewById(R.id.img_achievement_icon);
        mUserAchievementTitle = (TextViewFonted) achievementLayout.findViewById(R.id.tv_achievement_title);


        mHeaderTopLayout = (LinearLayout) rootView.findViewById(R.id.main_layout_user_profile);
        mProfileSlidingPane = (SlidingUpPanelLayout) rootView.findViewById(R.id.view_user_profile);
        mProfilePane = (ScrollView) rootView.findViewById(R.id.scroll_view);
        mTabBars = (LinearLayout) rootView.findViewById(R.id.main_view);
        mPreferencesWheelImageView = (ImageView) rootView.findViewById(R.id.my_settings_btn);

        separator1 = rootView.findViewById(R.id.separator);
        separator2 = rootView.findViewById(R.id.separator2);

        // Arguments are optional; without them the flag stays false and only unread messages can
        // move the pager to the chats tab.
        if (getArguments() != null){
            mGoToMessages = getArguments().getBoolean("goto_messages");
        }

        // Load the dialogs related to the deleted ad passed in the intent
        if (getActivity().getIntent().hasExtra("deletedAd"))
        {
            // This runs on every view creation while the activity intent still carries the extra.
            String deletedAd = getActivity().getIntent().getStringExtra("deletedAd");
            AppHelper.messageboxController.getFilteredDialogs(deletedAd);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no cached profile, the header keeps the look of the inflated layout until a later
        // updateView.
        mUserProfile = AppHelper.userController.getProfile();
        if (mUserProfile != null) {
            mUserNameTextView.setText(mUserProfile.getDisplayName());

            if (mUserProfile.getProfilePictureUrl() != null) {
                // Picasso shows the placeholder while loading and the error drawable on failure,
                // and CircleTransform crops the fitted image to a circle.
                Picasso.with(getActivity())
                        .load(mUserProfile.getProfilePictureUrl())
                        .fit().centerCrop()
                        .transform(new CircleTransform())
                        .placeholder(UserAndItemProfileCommon.getBgDefaultAvatars(mProfileColor))
                        .error(UserAndItemProfileCommon.getBgAvatars(mProfileColor))
                                //The imageView in which to put the result
                        .into(mUserImageView);
            }
            // Both separators get the same colour resource, so they always match the header theme.
            mProfileColor = UserController.getProfileColor(mUserProfile.getLoggedInUserId());
            mHeaderTopLayout.setBackgroundResource(UserAndItemProfileCommon.getHeaderBackgrounds(mProfileColor));
            int colorId = UserAndItemProfileCommon.getSeparatorColor(mProfileColor);
            separator1.setBackgroundResource(colorId);
            separator2.setBackgroundResource(colorId);
        }
    }

    @Override
    protected void configViewPager() {
        // When signed out, the pager is pinned to the sign-in invitation page at index 0 and
        // swiping is off. When signed in, it jumps to the chats tab if there are unread messages
        // or the argument asked for it; otherwise the pager keeps its current page.
        if(!AppHelper.userController.isLoggedIn()){
            mViewPager.setCurrentItem(0);
            mViewPager.setPagingEnabled(false);
        }else if(AppHelper.messageboxController.getNumberOfUnreadMessages() > 0 || mGoToMessages){
                mViewPager.setCurrentItem(2);
        }
    }

    private void setupUserProfileFragment() {
        // The fragment is looked up by tag first, because after a configuration change the child
        // manager may already hold one and adding another would stack duplicates.
        mUserProfileFragment = (UserProfileFragment) getChildFragmentManager().findFragmentByTag("userProfileFragmentTag");
        if (mUserProfileFragment == null) {
            mUserProfileFragment = UserProfileFragment.newInstance(mUserProfile);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.view_fragment_container, mUserProfileFragment, "userProfileFragmentTag")
                    .commit();

            // Runs the add at once so the nested fragment is attached before updateView and
            // updateAchievementsInfo call into it.
            getChildFragmentManager().executePendingTransactions();
        }
    }

    private void updateSlidingPaneHeight() {
        Runnable updateHeightRunnable = new Runnable() {
            @Override
            public void run() {
                // Sets the height only when none has been set yet, and runs as a posted task
                // because getHeight is zero before layout.
                if (mProfileSlidingPane.getPanelHeight() == 0) {
                    mProfileSlidingPane.setPanelHeight(calculateCollapsedPanelHeight());
                }
            }
        };
        rootView.post(updateHeightRunnable);

    }

    /**
     * The collapsed strip is the pane height minus the scroll view height, with a floor of 150dp.
     * For example, with a 1200px pane, a 1000px scroll view and a 300px floor, the result is 300px
     * rather than 200px.
     */
    public int calculateCollapsedPanelHeight() {
        int defaultPanelHeight = dpToPx(150);
        int panelHeight = mProfileSlidingPane.getHeight() - mProfilePane.getHeight();
        return panelHeight >= defaultPanelHeight ? panelHeight : defaultPanelHeight;
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales by the screen's horizontal dpi over the default density of 160. For example, with
        // an xdpi of 320, 150dp becomes Math.round(150 * 2) = 300px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private void showUserProfile() {

        // Toggles the panel; the resulting collapse or expand callback then updates the drag view
        // and paging.
        if (mProfileSlidingPane.isPanelExpanded()) {
            mProfileSlidingPane.collapsePanel();
        } else {
            mProfileSlidingPane.expandPanel();
        }
    }


    /**
     * Acts only for a logged-in user, and expects mUserProfile and mUserProfileFragment to have
     * been set by onResume.
     */
    private void updateView() {
        if (AppHelper.userController.isLoggedIn()) {
            mProfileColor = UserController.getProfileColor(mUserProfile.getLoggedInUserId());
            int colorId = UserAndItemProfileCommon.getSeparatorColor(mProfileColor);
            separator1.setBackgroundResource(colorId);
            separator2.setBackgroundResource(colorId);
            mHeaderTopLayout.setBackgroundResource(UserAndItemProfileCommon.getHeaderBackgrounds(mProfileColor));

            String url = mUserProfile.getProfilePictureUrl();

            // With no picture URL, the default avatar for the colour is set directly instead of
            // going through Picasso.
            if (url == null) {
                mUserImageView.setImageResource(UserAndItemProfileCommon.getBgDefaultAvatars(mProfileColor));
            } else {
                Logger.info("xxxx_picture", url);
                Picasso.with(getActivity())
                        .load(url)
                        .fit().centerCrop()
                        .transform(new CircleTransform())
                        .placeholder(UserAndItemProfileCommon.getBgDefaultAvatars(mProfileColor))
                        .error(UserAndItemProfileCommon.getBgAvatars(mProfileColor))
                                //The imageView in which to put the result
                        .into(mUserImageView);
            }
            mUserNameTextView.setText(UserAndItemProfileCommon.getUserNameForDisplay(getActivity(), mUserProfile));

            // Pushes the refreshed profile into the nested fragment so both views show the same
            // data.
            mUserProfileFragment.setProfile(mUserProfile);
            mUserProfileFragment.updateView();
            Runnable updateHeightRunnable = new Runnable() {
                @Override
                public void run() {
                    // Measured heights are only valid after layout, so this is posted; the
                    // collapsed height leaves visible whatever part of the pane the scroll view
                    // does not fill. Sliding is switched on here after onResume switched it off.
                    mProfileSlidingPane.setPanelHeight(mProfileSlidingPane.getMeasuredHeight() - mProfilePane.getMeasuredHeight());
                    mProfileSlidingPane.setSlidingEnabled(true);
                }
            };
            rootView.post(updateHeightRunnable);
            // Registering the listener makes this fragment receive onPanelCollapsed and
            // onPanelExpanded.
            mProfileSlidingPane.setPanelSlideListener(this);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_watchlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    protected BaseTabsAdapter getBaseTabAdapter() {
        // The adapter depends on login state when it is built; onLoginSuccessful calls
        // refreshAdapter once the user signs in.
        return AppHelper.userController.isLoggedIn() ? new MyFlookTabsAdapter(getChildFragmentManager(), getActivity()) : new DummySignInAdapter(getChildFragmentManager(), getActivity());
    }

    /**
     * Used while signed out: page 0 invites the user to sign in and every other page is an empty
     * BaseFragment. configViewPager disables paging, so the user stays on page 0.
     */
    private class DummySignInAdapter extends BaseTabsAdapter {

        public DummySignInAdapter(FragmentManager fm, Context context) {
            super(fm, context);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED tells the pager that existing pages keep their place and are not
            // recreated when the data set changes.
            return POSITION_UNCHANGED;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new SignInInvitationFragment() : new BaseFragment();
        }
    }

    /**
     * Implementation of {@link BaseTabsAdapter} <br>
     * This is the logic that controls the <b>my</b> tab fragments.
     *
     */
    private class MyFlookTabsAdapter extends BaseTabsAdapter {

        public MyFlookTabsAdapter(FragmentManager fm, Context context) {
            super(fm, context);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_UNCHANGED;
        }

        @Override
        public Fragment getItem(int i) {
            // Index 0 is the user's ads and is tracked as a screen when the pager creates it,
            // index 2 is chats, and any other index, such as 1, is the watchlist.
            Fragment myFlookFragment;
            switch (i) {
                case 0:
                    AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.MY_ADS_ADMIN);
                    myFlookFragment = MyAdsListFragment.getInstance(new SearchUserAdsStrategy());
                    break;
                case 2:
                    myFlookFragment = MyChatsFragment.getInstance();
                    break;
                default:
                    myFlookFragment = WatchListFragment.getInstance();
                    break;
            }
            return myFlookFragment;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();


        ((BaseActivity) getActivity()).getSupportActionBar().setIcon(0);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.my_flook_title));

        // The observer is added before resumeNetwork so replies to requests resumed under TAG
        // reach this fragment; onPause removes it and pauses again.
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);

        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);

        // Setup sliding panel
        mProfileSlidingPane.setDragView(mTabTitleHolder);
        mProfileSlidingPane.setSlidingEnabled(false);
        mProfileSlidingPane.expandPanel();



        // The cached profile is read again here because onSuccess and updateModel need it, and the
        // nested fragment is attached before any reply arrives.
        if (AppHelper.userController.isLoggedIn()) {
            mUserProfile = AppHelper.userController.getProfile();
            setupUserProfileFragment();
            achievementLayout.setVisibility(View.VISIBLE);
            mViewPager.setPagingEnabled(true);


            mHeaderTopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUserProfile();
                }
            });


            UserInformationRequest request = new UserInformationRequest(mUserProfile.getLoggedInUserId());
            // The reply reaches onSuccess, which merges it into the cached profile and redraws the
            // header.
            request.sendMessage(this, true);
            mPreferencesWheelImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.screenManager.showSettingsScreen(getActivity());
                }
            });
            // Starts a chain: the reply with available achievements triggers loadUserAchievements,
            // and that reply updates the achievement badge.
            AppHelper.achievementController.loadAvailableAchievements(this);
        } else {
            updateView();
        }

    }

    @Override
    protected void onLoginSuccessful() {
        // Rebuilds the tabs so the signed-in adapter replaces the sign-in one.
        refreshAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration and network resume done in onResume, in the opposite order.
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.my_flook_tabs_titles);
    }


    @Override
    public void onSuccess(ClassifiedsApi origin) {
        // The reply is applied only while the activity is alive and the fragment is attached,
        // because updateView touches views and calls getActivity.
        if (origin instanceof UserInformationRequest) {
            UserProfile result = (UserProfile) origin.getResult();
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                updateModel(result);
                updateView();
            }
        } else if (origin instanceof GetAvailableAchievements) {
            AppHelper.achievementController.setAvailableAchievementsList(((GetAvailableAchievements) origin).getResult());
            // Uses the logged-in user id from mUserProfile, which onResume set before it started
            // the achievement load.
            AppHelper.achievementController.loadUserAchievements(this, mUserProfile.getLoggedInUserId());

        } else if (origin instanceof GetAchievementsForUser) {
            AppHelper.achievementController.setUserAchievementsList(((GetAchievementsForUser) origin).getResult());

            updateAchievementsInfo();
        }
    }

    private void updateAchievementsInfo() {
        // With no owned achievement, the badge keeps its current image and text, but the count in
        // the nested fragment is still refreshed.
        Achievement achievement = AppHelper.achievementController.getLastOwnedAchievement();
        if (achievement != null) {
            Picasso.with(getActivity())
                    .load(achievement.getProfileImageUrl())
                    .into(mUserAchievementImage);


            // The English achievement name is shown wrapped in double quotes.
            mUserAchievementTitle.setText("\"" + achievement.getNameEn() + "\"");
        }
        mUserProfileFragment.updateAchievementsCount();
    }

    @Override
    public void onError(ClassifiedsApi origin) {

    }

    private void updateModel(UserProfile result) {
        // Fields are copied into the cached profile instead of replacing it, which keeps the
        // logged-in user id that later requests use.
        mUserProfile.setProfilePictureUrl(result.getUserPicture("teaser"));
        mUserProfile.setDisplayName(result.getDisplayName());
        // A null tagline and the literal text "null" both become an empty tagline.
        if(result.getUserTagline()!=null && !result.getUserTagline().equals("null"))
            mUserProfile.setUserTagline(result.getUserTagline());
        else
            mUserProfile.setUserTagline("");

        mUserProfile.setFollowingCount(result.getFollowingCount());
        mUserProfile.setFollowerCount(result.getFollowerCount());
        // Stores the merged profile back in the controller, so the next onViewCreated shows the
        // fresh values.
        AppHelper.userController.setProfile(mUserProfile);
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {
        // While collapsed, swiping between tabs is off, the profile scroll is reset to the top,
        // and the tab bar becomes the handle for dragging the panel back.
        mViewPager.setPagingEnabled(false);
        mProfilePane.smoothScrollTo(0, 0);
        mProfileSlidingPane.setDragView(mTabBars);

    }

    @Override
    public void onPanelExpanded(View panel) {
        // Restores the state that onResume starts from: tab titles as the handle and paging on.
        mProfileSlidingPane.setDragView(mTabTitleHolder);
        mViewPager.setPagingEnabled(true);
    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View panel) {

    }
}
