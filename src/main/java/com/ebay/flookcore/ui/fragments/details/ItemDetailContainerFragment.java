/*
 * Shows one classified ad in full, with the ad's own data in one child fragment and the seller's
 * header, profile list and contact buttons in a sliding panel. Arguments, or saved state on
 * recreation, supply the ad, picture index, seller profile JSON, panel height and page title, and
 * onViewCreated then either uses the logged-in user's own profile, rereads the ad, or requests the
 * seller directly. Network results arrive through onSuccess, which chains ReadAdRequest into
 * UserInformationRequest and available achievements into the seller's achievements. Each time the
 * ad, seller profile or block state changes, initContactMethods rebuilds the email, phone and chat
 * buttons. Network and message-box listeners are added in onResume and removed in onPause.
 */
package com.ebay.flookcore.ui.fragments.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.app.messagebox.MBDialog;
import com.ebay.flookcore.app.messagebox.MBError;
import com.ebay.flookcore.app.messagebox.MBSuccess;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent;
import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.adapters.HorizontalScrollImageViewAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.UserAndItemProfileCommon;
import com.ebay.flookcore.ui.fragments.feeds.HomeTabsFragment;
import com.ebay.flookcore.ui.fragments.profile.OnHeightChangedListener;
import com.ebay.flookcore.ui.fragments.profile.SellerProfileFragment;
import com.ebay.flookcore.ui.utils.CircleTransform;
import com.ebay.flookcore.ui.views.slidingPanel.ScrollViewForSUPL;
import com.ebay.flookcore.ui.views.slidingPanel.SlidingUpPanelLayout;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.model.purchases.Achievement;
import com.network.manager.networking.request.GetAchievementsForUser;
import com.network.manager.networking.request.GetAvailableAchievements;
import com.network.manager.networking.request.ReadAdRequest;
import com.network.manager.networking.request.UserInformationRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

public class ItemDetailContainerFragment extends BaseFragment implements ScrollViewForSUPL.OnScrollEndNotifier, NetworkCallback, View.OnClickListener, HorizontalScrollImageViewAdapter.OnImageClickListener, OnHeightChangedListener,
        MessageBoxController.MessageboxEventNotificator, ItemDetailDataFragment.OnAdListEmpty {

    /**
     * Bundle key for the seller profile, stored as the string from UserProfile.toJsonString and
     * rebuilt with the UserProfile(String) constructor.
     */
    private static final String ARG_USER_PROFILE = "userProfile";

    /**
     * Public argument key for the ad; the same key also stores the ad in saved state.
     */
    public static final String ARG_CURRENT_AD = "currentAd";

    /**
     * Key for the picture index, which is passed on to ItemDetailDataFragment together with the
     * ad.
     */
    public static final String ARG_PICTURE_INDEX = "currentPicture";

    /**
     * Key for the flag that titles the page from ARG_PAGE_TITLE, collapses the panel in onResume
     * and is passed to SellerProfileFragment.setShowBlockUser.
     */
    public static final String ARG_SHOW_BLOCK_USER = "showBlockUser";

    public static final String ARG_PAGE_TITLE = "pageTitle";

    /**
     * Key for the measured upper panel height; onCreate reads it only when present, so the -1
     * default stays otherwise.
     */
    private static final String ARG_USER_PANEL_HEIGHT = "userPanelHeight";

    /**
     * Contact channels initContactMethods can offer; setupAvailableContactMethods picks a button
     * layout from how many of them are present.
     */
    private enum ContactMethods {
        CHAT, EMAIL, PHONE
    }

    /**
     * Seller of the current ad, assigned in onCreate whenever arguments or saved state exist, then
     * replaced by the logged-in user's profile or by a UserInformationRequest result.
     */
    private UserProfile mSellerProfile;

    /**
     * Child fragment listing the seller's profile and ads; it is looked up by tag so an instance
     * restored after recreation is reused.
     */
    private SellerProfileFragment mSellerProfileFragment;

    /**
     * Pixel height wanted for the panel's upper part, reported through onHeightChanged; -1 means
     * none has been reported yet.
     */
    private int userPanelHeight = -1;

    private TextView mSellerName;

    private ImageView mUserImageView;

    private ImageView mUserAchievementImage;

    private TextView mUserAchievementTitle;

    private ScrollViewForSUPL mScrollViewForSUPL;

    private SlidingUpPanelLayout mViewProfileSlidingPanel;

    private RelativeLayout mHeaderTopLayout;

    private Ad mCurrentAd;

    /**
     * Opens or closes the popup with the call and email rows; initContactMethods shows it only
     * when all three methods are available.
     */
    private ImageButton btnAction;

    /**
     * Holds the chat button when chat is offered, otherwise the first of two methods or the phone
     * button for logged-out users.
     */
    private ImageButton btnOptionOne;

    private ImageButton btnOptionTwo;

    private boolean mShowBlockUser;

    private String mPageTitle;

    private LinearLayout callContainer;

    private LinearLayout emailContainer;

    /**
     * Number chosen by initContactNumber: the seller profile's number first, then the ad's,
     * otherwise an empty string.
     */
    private String contactNumber;

    /**
     * Value returned by UserController.getProfileColor for the ad's user id; every header, avatar,
     * button, separator and popup background is chosen from it.
     */
    private int mProfileColor;

    /**
     * Popup wrapping layoutContactSeller; the final true argument makes it focusable.
     */
    private PopupWindow contactOptionsContainer;

    private View layoutContactSeller;

    private ScrollView mProfilePane;

    /**
     * Picture shown first in the ad's gallery; it defaults to 0 when no argument or saved value
     * gives one.
     */
    private int currentIndex = 0;

    /**
     * Child showing the ad's data; backPressedHandled, OnImageClick and adListEmpty all expect it
     * to have been created in onViewCreated.
     */
    private ItemDetailDataFragment itemDetailDataFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would never run and the home menu would not be
        // inflated.
        setHasOptionsMenu(true);

        // Arguments are read first and saved state afterwards, so on recreation every restored
        // value overrides the original argument.
        if (getArguments() != null) {
            mCurrentAd = getArguments().getParcelable(ARG_CURRENT_AD);
            currentIndex = getArguments().getInt(ARG_PICTURE_INDEX);
            if (getArguments().containsKey(ARG_USER_PANEL_HEIGHT)) {
                userPanelHeight = getArguments().getInt(ARG_USER_PANEL_HEIGHT);
            }
            // When no profile is stored, an empty UserProfile is used so that later reads such as
            // getUserAdCount and getQbUserId have an object to call.
            if (getArguments().containsKey(ARG_USER_PROFILE)) {
                mSellerProfile = new UserProfile(getArguments().getString(ARG_USER_PROFILE));
            } else {
                mSellerProfile = new UserProfile();
            }
            mShowBlockUser = getArguments().getBoolean(ARG_SHOW_BLOCK_USER);
            mPageTitle = getArguments().getString(ARG_PAGE_TITLE);
        }

        if (savedInstanceState != null) {
            mCurrentAd = savedInstanceState.getParcelable(ARG_CURRENT_AD);
            currentIndex = savedInstanceState.getInt(ARG_PICTURE_INDEX);
            if (savedInstanceState.containsKey(ARG_USER_PANEL_HEIGHT)) {
                userPanelHeight = savedInstanceState.getInt(ARG_USER_PANEL_HEIGHT);
            }
            if (savedInstanceState.containsKey(ARG_USER_PROFILE)) {
                mSellerProfile = new UserProfile(savedInstanceState.getString(ARG_USER_PROFILE));
            } else {
                mSellerProfile = new UserProfile();
            }
            mShowBlockUser = savedInstanceState.getBoolean(ARG_SHOW_BLOCK_USER);
            mPageTitle = savedInstanceState.getString(ARG_PAGE_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_detail, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes back every value onCreate restores; the seller profile is turned into its JSON
        // string, so mSellerProfile must not be null here.
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_USER_PANEL_HEIGHT, userPanelHeight);
        outState.putInt(ARG_PICTURE_INDEX, currentIndex);
        outState.putInt(ARG_USER_PANEL_HEIGHT, userPanelHeight);
        outState.putParcelable(ARG_CURRENT_AD, mCurrentAd);
        outState.putString(ARG_USER_PROFILE, mSellerProfile.toJsonString());
        outState.putBoolean(ARG_SHOW_BLOCK_USER, mShowBlockUser);
        outState.putString(ARG_PAGE_TITLE, mPageTitle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The data fragment is placed with the activity's fragment manager rather than the child
        // manager, gets the ad as a bundle from Jzer.to plus the picture index, and reports an
        // empty ad list back to this fragment.
        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            itemDetailDataFragment = new ItemDetailDataFragment();
            Bundle b = Jzer.to(mCurrentAd);
            b.putInt(ARG_PICTURE_INDEX, currentIndex);
            itemDetailDataFragment.setArguments(b);
            itemDetailDataFragment.setAdListEmptyListener(this);
            ft.replace(R.id.view_item_fragment_container, itemDetailDataFragment);
            ft.commit();
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        }

        mSellerName = (TextView) view.findViewById(R.id.tv_user_detail_nickname);

        mUserAchievementImage = (ImageView) view.findViewById(R.id.img_achievement_icon);
        mUserAchievementTitle = (TextView) view.findViewById(R.id.txt_seller_achievement);

        mScrollViewForSUPL = (ScrollViewForSUPL) view.findViewById(R.id.view_item_profile);
        mViewProfileSlidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.view_profile_sliding_up_layout);
        mProfilePane = (ScrollView) view.findViewById(R.id.scroll_view);
        mHeaderTopLayout = (RelativeLayout) view.findViewById(R.id.view_seller_profile_basic);

        mUserImageView = (ImageView) view.findViewById(R.id.img_profile_icon);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated without a parent and measured with UNSPECIFIED, so it has
        // a size before the PopupWindow wraps it.
        layoutContactSeller = layoutInflater.inflate(R.layout.layout_contact_seller_options, null, false);
        layoutContactSeller.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        callContainer = (LinearLayout) layoutContactSeller.findViewById(R.id.call_container_widget_seller);
        callContainer.setOnClickListener(this);

        emailContainer = (LinearLayout) layoutContactSeller.findViewById(R.id.email_container_widget_seller);
        emailContainer.setOnClickListener(this);

        contactOptionsContainer = new PopupWindow(layoutContactSeller, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        contactOptionsContainer.setAnimationStyle(R.style.SellerContactContainerAnimation);

        btnOptionTwo = (ImageButton) view.findViewById(R.id.btn_option_two);
        btnAction = (ImageButton) view.findViewById(R.id.btn_action);
        btnOptionOne = (ImageButton) view.findViewById(R.id.btn_option_one);
        btnAction.setOnClickListener(this);

        // Three ways to obtain the seller: if the logged-in user owns the ad, their own profile is
        // used with no request; if the ad has no user id, it is reread by id and onSuccess then
        // asks for the seller; otherwise the seller is requested at once. Both requests carry TAG,
        // the tag onResume observes.
        if (AppHelper.userController.isLoggedIn() &&
                AppHelper.userController.getProfile().getUserId().equals(mCurrentAd.getUserId())) {
            mSellerProfile = AppHelper.userController.getProfile();
        } else if (StringUtils.isBlank(mCurrentAd.getUserId())) {
            ReadAdRequest readAdRequest = new ReadAdRequest(mCurrentAd.getId());
            readAdRequest.setTag(TAG).sendMessage();
        } else {
            UserInformationRequest userInformationRequest = new UserInformationRequest(mCurrentAd.getUserId());
            userInformationRequest.setTag(TAG).sendMessage();
        }

        // Builds the buttons from whatever profile is at hand now; onSuccess calls it again once
        // the seller's profile arrives.
        initContactMethods();

        mScrollViewForSUPL.setOnScrollEndNotifier(this);

        mHeaderTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleUserProfile();
            }
        });
        // Applies the height restored from arguments or saved state, or -1 when none was stored.
        setExpandablePanelHeight(userPanelHeight);

        // On collapse the profile list scrolls back to the top, stops scrolling and becomes the
        // drag view; on expand it can scroll again and the drag view is cleared, so the two states
        // swap which gesture the scroll view handles.
        mViewProfileSlidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelCollapsed(View panel) {
                mScrollViewForSUPL.smoothScrollTo(0, 0);
                mScrollViewForSUPL.setScrollable(false);
                mViewProfileSlidingPanel.setDragView(mScrollViewForSUPL);
                AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.RESULTS_SELLER);
            }

            @Override
            public void onPanelExpanded(View panel) {
                mScrollViewForSUPL.smoothScrollTo(0, 0);
                mScrollViewForSUPL.setScrollable(true);
                mViewProfileSlidingPanel.setDragView(null);
            }
        });

        // Both separators take the color derived from the ad owner's id, matching the header and
        // button backgrounds set in updateView.
        mProfileColor = UserController.getProfileColor(mCurrentAd.getUserId());
        int colorId = UserAndItemProfileCommon.getSeparatorColor(mProfileColor);
        View space1 = view.findViewById(R.id.separator);
        View space2 = view.findViewById(R.id.separator2);
        space1.setBackgroundResource(colorId);
        space2.setBackgroundResource(colorId);

        setupSellerProfileFragment();

        // The panel starts expanded with its profile list scrollable.
        mViewProfileSlidingPanel.expandPanel();
        mScrollViewForSUPL.setScrollable(true);
        mViewProfileSlidingPanel.setDragView(mScrollViewForSUPL);

        btnAction.setBackgroundResource(UserAndItemProfileCommon.getBtnBackgrounds(mProfileColor, true));
        btnOptionTwo.setBackgroundResource(UserAndItemProfileCommon.getBtnBackgrounds(mProfileColor, true));
        btnOptionOne.setBackgroundResource(UserAndItemProfileCommon.getBtnBackgrounds(mProfileColor, true));

        // Only logged-in users trigger achievement loading; the result goes to onSuccess, which
        // then asks for the seller's own achievements.
        if (AppHelper.userController.isLoggedIn()) {
            // Loads achievement info, to show the last achievement earned
            AppHelper.achievementController.loadAvailableAchievements(this);
        }
    }

    /**
     * Logs the seller profile screen on every toggle, whether the panel is about to open or close,
     * then flips the panel's state.
     */
    private void toggleUserProfile() {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.trackScreen(AnalyticsTracker.ScreenName.SELLER_PROFILE);
        if (mViewProfileSlidingPanel.isPanelExpanded()) {
            mViewProfileSlidingPanel.collapsePanel();
        } else {
            mViewProfileSlidingPanel.expandPanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Block-user mode always takes the given title and passes the flag on to the seller
        // fragment; otherwise the given title is used unless it is null or empty, in which case
        // the default item title is used.
        if (mShowBlockUser) {
            getActivity().setTitle(mPageTitle);
            mSellerProfileFragment.setShowBlockUser(mShowBlockUser);
        } else if (StringUtils.isEmpty(mPageTitle)) {
            getActivity().setTitle(getResources().getString(R.string.item_detail_title));
        } else {
            getActivity().setTitle(mPageTitle);
        }

        // Redraws the header in case the profile changed while the fragment was paused.
        updateView();
        // Adding the TAG observer and resuming the network here is paired with their removal in
        // onPause.
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);
        AppHelper.messageboxController.addListener(this);
        // Block-user mode always opens with the panel collapsed and the profile list not
        // scrollable.
        if (mShowBlockUser) {
            mViewProfileSlidingPanel.collapsePanel();
            mScrollViewForSUPL.setScrollable(false);
        }

        // Keeps scrolling disabled whenever the panel is collapsed, the same rule onPanelCollapsed
        // applies.
        if (!mViewProfileSlidingPanel.isPanelExpanded()) {
            mScrollViewForSUPL.setScrollable(false);
        }

        if (HomeTabsFragment.needPersonalizeFeed()) {
            AppHelper.screenManager.showPersonalizeMyFeedsScreen(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes each registration made in onResume.
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
        AppHelper.messageboxController.removeListener(this);
    }

    /**
     * Redraws the header from mSellerProfile and mProfileColor; nothing changes when the profile
     * is null.
     */
    private void updateView() {
        if (mSellerProfile != null) {
            String url = mSellerProfile.getProfilePictureUrl();

            mHeaderTopLayout.setBackgroundResource(UserAndItemProfileCommon.getHeaderBackgrounds(mProfileColor));

            setBackgroundOptionsContainer();

            // Only a null URL selects the default avatar; any other value is loaded by Picasso,
            // cropped to a circle, with a color-matched avatar on error.
            if (url == null) {
                mUserImageView.setImageResource(UserAndItemProfileCommon.getBgDefaultAvatars(mProfileColor));
            } else {
                Picasso.with(getActivity())
                        .load(url)
                        .fit()
                        .centerCrop()
                        .transform(new CircleTransform())
                        .error(UserAndItemProfileCommon.getBgAvatars(mProfileColor))
                        .into(mUserImageView);
            }

            mSellerName.setText(UserAndItemProfileCommon.getUserNameForDisplay(getActivity(), mSellerProfile));
            // Button backgrounds are applied again only for a logged-in user.
            if (AppHelper.userController.isLoggedIn()) {
                btnAction.setBackgroundResource(UserAndItemProfileCommon.getBtnBackgrounds(mProfileColor, true));
                btnOptionTwo.setBackgroundResource(UserAndItemProfileCommon.getBtnBackgrounds(mProfileColor, true));
                btnOptionOne.setBackgroundResource(UserAndItemProfileCommon.getBtnBackgrounds(mProfileColor, true));
                // TODO update achievement info
            }

        }
    }

    /**
     * Reuses a child fragment found by tag, so recreation does not add a second copy; a new one is
     * created and added only when none exists.
     */
    private void setupSellerProfileFragment() {
        mSellerProfileFragment = (SellerProfileFragment) getChildFragmentManager().findFragmentByTag("sellerProfileFragmentTag");
        if (mSellerProfileFragment == null) {
            mSellerProfileFragment = SellerProfileFragment.newInstance(mSellerProfile);
            mViewProfileSlidingPanel.expandPanel();
            mSellerProfileFragment.setCurrentAd(mCurrentAd);
            mSellerProfileFragment.setOnImageClickListener(this);
            mSellerProfileFragment.setShowBlockUser(mShowBlockUser);
            getChildFragmentManager().beginTransaction().add(R.id.view_user_fragment_container, mSellerProfileFragment, "sellerProfileFragmentTag").commit();
        }
        // Listeners, ad and indicator are set after the lookup in both cases, so a reused instance
        // is wired to this container too.
        mSellerProfileFragment.setOnImageClickListener(this);
        mSellerProfileFragment.setCurrentAd(mCurrentAd);
        mSellerProfileFragment.setOnHeightChangedListener(this);
        mSellerProfileFragment.refreshCurrentAdIndicator(null);
    }

    /**
     * Reaching the end of the profile list collapses the panel, but only while sliding is enabled.
     */
    @Override
    public void onScrollEnded() {
        if (mViewProfileSlidingPanel.isSlidingEnabled()) {
            mViewProfileSlidingPanel.collapsePanel();
        }
    }

    public Ad getCurrentAd() {
        return mCurrentAd;
    }

    /**
     * A null ad is ignored; otherwise the buttons are rebuilt because the phone number and chat
     * availability depend on the ad.
     */
    @Override
    public void setCurrentAd(Ad itemAd) {
        if (itemAd != null) {
            mCurrentAd = itemAd;
            initContactMethods();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the home menu and passes it to setCounterMessageUI.
        inflater.inflate(R.menu.menu_home, menu);
        setCounterMessageUI(menu);
    }

    /**
     * Dispatches on request type; the ad and seller branches return early when the activity is
     * gone or finishing or the fragment is detached, since they touch views.
     */
    @Override
    public void onSuccess(ClassifiedsApi<?> call) {
        if (call instanceof ReadAdRequest) {
            if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                return;
            }
            // The reread ad replaces the current one and its user id starts the seller request, so
            // an ad without a user id takes two round trips to fill the panel.
            mCurrentAd = ((ReadAdRequest)call).getResult();
            UserInformationRequest userInformationRequest = new UserInformationRequest(mCurrentAd.getUserId());
            userInformationRequest.setTag(TAG).sendMessage();
        } else if (call instanceof UserInformationRequest) {
            if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                return;
            }
            // The new profile goes to the child fragment and the header, then the buttons are
            // rebuilt, since email depends on getUserAdCount and phone on the profile's number.
            mSellerProfile = (UserProfile) call.getResult();
            mSellerProfileFragment.setProfile(mSellerProfile);
            mSellerProfileFragment.updateView();
            updateView();
            initContactMethods();
            return;
        } else if (call instanceof GetAvailableAchievements) {
            // The available list is stored before the seller's own achievements are requested for
            // the ad's user id.
            AppHelper.achievementController.setAvailableAchievementsList(((GetAvailableAchievements) call).getResult());
            AppHelper.achievementController.loadUserAchievements(this, mCurrentAd.getUserId());
        } else if (call instanceof GetAchievementsForUser) {
            // Both lists are stored before updateAchievementsInfo asks for the last owned
            // achievement.
            AppHelper.achievementController.setUserAchievementsList(((GetAchievementsForUser) call).getResult());
            updateAchievementsInfo();
            mSellerProfileFragment.updateAchievementsCount();
        }
    }

    /**
     * Leaves the header untouched when the seller owns no achievement; otherwise loads its image
     * as RGB_565, two bytes per pixel, and shows its name in quotes, for example a name Collector
     * appears as "Collector".
     */
    private void updateAchievementsInfo() {
        Achievement lastOwnedAchievement = AppHelper.achievementController.getLastOwnedAchievement();
        if (lastOwnedAchievement != null) {
            Picasso.with(getActivity())
                    .load(lastOwnedAchievement.getProfileImageUrl())
                    .config(Bitmap.Config.RGB_565)
                    .into(mUserAchievementImage);
            mUserAchievementTitle.setText("\"" + lastOwnedAchievement.getNameEn() + "\"");
        }
    }

    @Override
    public void onError(ClassifiedsApi<?> call) {
    }

    /**
     * Handles btnAction and the popup's call and email rows; when no user is logged in, any of
     * these taps logs the screen and opens the login dialog instead.
     */
    @Override
    public void onClick(View view) {
        final int btnId = view.getId();
        if (AppHelper.userController.isLoggedIn()) {
            if (btnId == R.id.btn_action) {
                switchVisibilityContainer();
            } else if (btnId == R.id.call_container_widget_seller) {
                showCallMessage(contactNumber);
            } else if (btnId == R.id.email_container_widget_seller) {
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.VIP,
                        AnalyticsTracker.EventAction.R2S_EMAIL_BEGIN, "", 1);
                showEmailSellerFragment();
            }
        } else {
            AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.VIP);
            AppHelper.dialogManager.showLogInDialog(getActivity(), ItemDetailContainerFragment.class);
        }
    }

    /**
     * Opens the email screen only when the logged-in user has an email and the ad has an id;
     * otherwise nothing happens. A null or empty seller name becomes "", and WordUtils.capitalize
     * turns, for example, "ana lopez" into "Ana Lopez".
     */
    private void showEmailSellerFragment() {
        String senderEmail = "";

        if (AppHelper.userController.isLoggedIn()) {
            senderEmail = AppHelper.userController.getProfile().getEmail();
        }

        String sellerName = mSellerProfile.getDisplayName();

        if (!TextUtils.isEmpty(senderEmail) && mCurrentAd != null && mCurrentAd.getId() != null) {

            if (TextUtils.isEmpty(sellerName)) {
                sellerName = "";
            }
            // The popup is dismissed first so it is not left over the email screen.
            contactOptionsContainer.dismiss();

            AppHelper.screenManager.showEmailSellerFragment(getActivity(), WordUtils.capitalize(sellerName), senderEmail, mCurrentAd);
        }
    }

    /**
     * Gives the popup its seller-colored background and fixed sizes from dimension resources,
     * replacing the WRAP_CONTENT sizes set at construction; called from updateView and before
     * every show.
     */
    private void setBackgroundOptionsContainer() {
        Drawable mDrawable = getActivity().getResources().getDrawable(UserAndItemProfileCommon.getContainerBackground(mProfileColor));

        if (contactOptionsContainer != null) {
            contactOptionsContainer.setBackgroundDrawable(mDrawable);

            int containerHeight = getResources().getDimensionPixelSize(R.dimen.contact_options_container_height);
            int containerWidth = getResources().getDimensionPixelSize(R.dimen.contact_options_container_width);
            contactOptionsContainer.setHeight(containerHeight);
            contactOptionsContainer.setWidth(containerWidth);
        }
    }

    /**
     * Los posibles casos
     */
    private void initContactMethods() {
        // Builds the list in the fixed order EMAIL, PHONE, CHAT; each entry is added only when its
        // own checks pass.
        List<ContactMethods> avaliableMethods = new ArrayList<>();

        UserProfile mine = null;

        if (AppHelper.userController.isLoggedIn()) {
            mine = AppHelper.userController.getProfile();
        }

        // A logged-out user gets buttons that lead to the login dialog instead of a contact
        // action.
        if (mine == null) {
            setupFakeContactMethods();
        } else {
            // Email needs the user's own email, neither empty nor the literal "null", and a seller
            // with at least one ad.
            if (!TextUtils.isEmpty(mine.getEmail()) &&
                    !mine.getEmail().equalsIgnoreCase("null") &&
                    mSellerProfile.getUserAdCount() > 0) {
                avaliableMethods.add(ContactMethods.EMAIL);
            }

            initContactNumber();

            if (!TextUtils.isEmpty(contactNumber) && !contactNumber.equalsIgnoreCase("null")) {
                avaliableMethods.add(ContactMethods.PHONE);
            }

            // Chat needs a non-zero messaging id for the seller that differs from the current
            // user's, a seller who is not blocked, a different user id and a non-empty ad id. When
            // the seller's messaging id is zero or the user's own, btnOptionOne is hidden here,
            // though setupAvailableContactMethods may set its visibility again.
            if (AppHelper.userController.isLoggedIn()) {
                if (!(mSellerProfile.getQbUserId() != 0) ||
                        (mSellerProfile.getQbUserId() == AppHelper.messageboxController.getCurrentUserId())) {
                    btnOptionOne.setVisibility(View.GONE);
                } else {
                    if (!(AppHelper.messageboxController.isUserBlocked("" + mSellerProfile.getQbUserId()))) {
                        if (!(mSellerProfile.getUserId().equals(AppHelper.userController.getProfile().getUserId()))) {
                            if (mCurrentAd.getId() != null && !mCurrentAd.getId().isEmpty()) {
                                avaliableMethods.add(ContactMethods.CHAT);
                            }
                        }
                    }
                }
            }
            setupAvailableContactMethods(avaliableMethods);
        }
    }

    /**
     * Logged-out layout: the phone button appears on btnOptionOne only when a number exists, and
     * is otherwise INVISIBLE so it still takes space; email always appears on btnOptionTwo. Both
     * are built with isLoggedIn false, so a tap opens the login dialog.
     */
    private void setupFakeContactMethods() {
        initContactNumber();
        if (!TextUtils.isEmpty(contactNumber) && !contactNumber.equalsIgnoreCase("null")) {
            btnOptionOne.setVisibility(View.VISIBLE);
            setupLikePhoneButton(btnOptionOne, false);
        } else {
            btnOptionOne.setVisibility(View.INVISIBLE);
        }

        btnOptionTwo.setVisibility(View.VISIBLE);
        setupLikeEmailButton(btnOptionTwo, false);
    }

    /**
     * Maps the method count to buttons; a count of 0 matches no case and leaves all three buttons
     * as they were.
     */
    private void setupAvailableContactMethods(List<ContactMethods> avaliableMethods) {
        boolean availableMoreThanOneAdditionalMethod = false;
        switch (avaliableMethods.size()) {
            // A single method always goes on btnOptionTwo, with the other two buttons hidden.
            case 1:
                btnOptionTwo.setVisibility(View.VISIBLE);
                btnOptionOne.setVisibility(View.GONE);
                btnAction.setVisibility(View.INVISIBLE);

                ContactMethods contactMethod = avaliableMethods.get(0);
                if (contactMethod == ContactMethods.EMAIL) {
                    setupLikeEmailButton(btnOptionTwo);
                } else if (contactMethod == ContactMethods.CHAT) {
                    setupLikeChatButton(btnOptionTwo);
                } else if (contactMethod == ContactMethods.PHONE) {
                    setupLikePhoneButton(btnOptionTwo);
                }
                break;
            // With two methods, chat always lands on btnOptionOne; without chat, the first method
            // goes on btnOptionOne and the second on btnOptionTwo. Example: [EMAIL, CHAT] puts
            // email on two and chat on one; [EMAIL, PHONE] puts email on one, sets the flag, then
            // phone on two.
            case 2:
                btnOptionOne.setVisibility(View.VISIBLE);
                btnOptionTwo.setVisibility(View.VISIBLE);
                btnAction.setVisibility(View.INVISIBLE);
                ContactMethods firstMethod = avaliableMethods.get(0);
                ContactMethods secondMethod = avaliableMethods.get(1);
                boolean chatMethod = firstMethod == ContactMethods.CHAT || secondMethod == ContactMethods.CHAT;

                // Se analizan solamente la primera opcion de contacto
                if (firstMethod == ContactMethods.CHAT) {
                    setupLikeChatButton(btnOptionOne);
                } else {
                    if (firstMethod == ContactMethods.EMAIL && chatMethod) {
                        setupLikeEmailButton(btnOptionTwo);
                    } else if (firstMethod == ContactMethods.EMAIL && !chatMethod) {
                        setupLikeEmailButton(btnOptionOne);
                        availableMoreThanOneAdditionalMethod = true;
                    }

                    if (firstMethod == ContactMethods.PHONE && chatMethod) {
                        setupLikePhoneButton(btnOptionTwo);
                    } else if (firstMethod == ContactMethods.PHONE && !chatMethod) {
                        setupLikePhoneButton(btnOptionOne);
                        availableMoreThanOneAdditionalMethod = true;
                    }
                }

                // Se analizan solo la segunda opcion de contacto

                if (secondMethod == ContactMethods.CHAT) {
                    setupLikeChatButton(btnOptionOne);
                } else {
                    if (secondMethod == ContactMethods.EMAIL && chatMethod) {
                        setupLikeEmailButton(btnOptionTwo);
                    } else if (secondMethod == ContactMethods.EMAIL && !chatMethod) {
                        if (availableMoreThanOneAdditionalMethod) {
                            setupLikeEmailButton(btnOptionTwo);
                        } else {
                            setupLikeEmailButton(btnOptionOne);
                        }
                    }

                    if (secondMethod == ContactMethods.PHONE && chatMethod) {
                        setupLikePhoneButton(btnOptionTwo);
                    } else if (secondMethod == ContactMethods.PHONE && !chatMethod) {
                        if (availableMoreThanOneAdditionalMethod) {
                            setupLikePhoneButton(btnOptionTwo);
                        } else {
                            setupLikePhoneButton(btnOptionOne);
                        }
                    }
                }
                break;
            // With all three, only chat gets its own button and btnAction opens the popup with the
            // call and email rows.
            case 3:
                btnOptionTwo.setVisibility(View.INVISIBLE);
                btnOptionOne.setVisibility(View.VISIBLE);
                btnAction.setVisibility(View.VISIBLE);
                setupLikeChatButton(btnOptionOne);
                break;
        }
    }

    /**
     * isLoggedIn is fixed when the button is built, not checked on tap; a button built with true
     * logs the email event and opens the email screen.
     */
    private void setupLikeEmailButton(ImageButton button, final boolean isLoggedIn) {
        button.setImageResource(R.drawable.email_white);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoggedIn) {
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.VIP,
                            AnalyticsTracker.EventAction.R2S_EMAIL_BEGIN, "", 1);
                    showEmailSellerFragment();
                }else{
                    AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.VIP);
                    AppHelper.dialogManager.showLogInDialog(getActivity(), ItemDetailContainerFragment.class);
                }
            }
        });
    }

    /**
     * Overload for the logged-in layouts in setupAvailableContactMethods.
     */
    private void setupLikeEmailButton(ImageButton button) {
        setupLikeEmailButton(button, true);
    }

    /**
     * Chat buttons always go to gotoMBConversation, which does nothing for an ad without an id.
     */
    private void setupLikeChatButton(ImageButton button) {
        button.setImageResource(R.drawable.icon_cont_message_white);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoMBConversation();
            }
        });
    }

    /**
     * contactNumber is read when the button is tapped rather than when it is built, so a later
     * initContactNumber run changes the number dialed.
     */
    private void setupLikePhoneButton(ImageButton button, final boolean isLoggedIn) {
        button.setImageResource(R.drawable.icon_cont_phone_small_white);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoggedIn) {
                    showCallMessage(contactNumber);
                }else{
                    AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.VIP);
                    AppHelper.dialogManager.showLogInDialog(getActivity(), ItemDetailContainerFragment.class);
                }
            }
        });
    }

    private void setupLikePhoneButton(ImageButton button) {
        setupLikePhoneButton(button, true);
    }


    /**
     * Toggles the popup; it is shown at the top right, offset by dimension resources, and the lint
     * warning is suppressed because Gravity.RIGHT is used instead of END.
     */
    @SuppressLint("RtlHardcoded")
    private void switchVisibilityContainer() {
        if (!contactOptionsContainer.isShowing()) {

            // The background and size are applied again on each show, since the seller color can
            // change after the popup is built.
            setBackgroundOptionsContainer();

            int xoff = getResources().getDimensionPixelSize(R.dimen.contact_options_container_xoff);
            int yoff = getResources().getDimensionPixelSize(R.dimen.contact_options_container_yoff);

            contactOptionsContainer.showAtLocation(layoutContactSeller, Gravity.RIGHT | Gravity.TOP, xoff, yoff);
        } else {
            contactOptionsContainer.dismiss();
        }
    }

    /**
     * Asks before calling, with the number formatted into the message; the negative button only
     * closes the dialog. The begin event is logged when the dialog is shown, while the success
     * event is logged only in callToNumber.
     */
    private void showCallMessage(final String number) {
        final Activity context = getActivity();
        AppHelper.dialogManager.showDialog(context,
                context.getString(R.string.app_name),
                String.format(context.getString(R.string.message_dialog_call), number),
                context.getString(R.string.message_dialog_call_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callToNumber(number);
                    }
                }, context.getString(R.string.message_dialog_call_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, true);

        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.VIP, AnalyticsTracker.EventAction.RS2_PHONE_BEGIN, "", 1);
    }

    /**
     * ACTION_CALL dials at once without the dialer screen and needs the CALL_PHONE permission; a
     * number 123 becomes the URI tel:123.
     */
    private void callToNumber(String number) {
        AnalyticsTracker.getInstance().trackFacebookEvent(AnalyticsTracker.EventAction.R2S_PHONE_SUCCESS);
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);

    }

    /**
     * Prefers the seller profile's number over the ad's; in both, the literal string "null" counts
     * as missing, and the empty-string fallback makes callers' isEmpty checks fail.
     */
    private void initContactNumber() {
        if (!TextUtils.isEmpty(mSellerProfile.getPhoneNumer()) && !mSellerProfile.getPhoneNumer().equalsIgnoreCase("null")) {
            contactNumber = mSellerProfile.getPhoneNumer();
        } else if (!TextUtils.isEmpty(mCurrentAd.getPhoneNumber()) && !mCurrentAd.getPhoneNumber().equalsIgnoreCase("null")) {
            contactNumber = mCurrentAd.getPhoneNumber();
        } else {
            contactNumber = "";
        }
    }

    @Deprecated
    private void showOverflowIcon() {
        if (!TextUtils.isEmpty(contactNumber) && !contactNumber.equalsIgnoreCase("null")) {
            btnOptionTwo.setVisibility(View.INVISIBLE);
            btnAction.setVisibility(View.VISIBLE);
        } else {
            btnOptionTwo.setVisibility(View.VISIBLE);
            btnAction.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requires a non-empty ad id; an existing conversation for the ad is reopened, otherwise a
     * new-conversation screen gets the ad and the seller.
     */
    private void gotoMBConversation() {
        if (mCurrentAd.getId() != null && !mCurrentAd.getId().isEmpty()) {
            if ((AppHelper.messageboxController.existConversation(mCurrentAd.getId()))) {
                MBDialog dialog = AppHelper.messageboxController.getDialogRelatedWithAd(mCurrentAd.getId());
                AppHelper.screenManager.showChatConversationExistingScreen(getActivity(), dialog);
            } else {
                AppHelper.screenManager.showChatConversationNotExistingScreen(getActivity(), mCurrentAd,mSellerProfile);
            }
        }
    }

    /**
     * Back is handled here exactly when the data fragment reports that back is not enabled.
     */
    @Override
    public boolean backPressedHandled() {
        return !itemDetailDataFragment.isBackEnabled();
    }

    /**
     * Tapping another of the seller's ads in the profile list makes it the current ad, pushes it
     * to the data fragment, clears and redraws its fields, moves the seller fragment's indicator,
     * then toggles the panel.
     */
    @Override
    public void OnImageClick(Ad currentSelectedPostedAd) {
        Logger.info("DETAIL CONTAINER NOTIFICATION FROM INTERFACE " + currentSelectedPostedAd.getTitle());
        this.mCurrentAd = currentSelectedPostedAd;
        itemDetailDataFragment.setCurrentAd(currentSelectedPostedAd);
        itemDetailDataFragment.cleanDetailsFields();
        itemDetailDataFragment.refreshView();
        mSellerProfileFragment.refreshCurrentAdIndicator(currentSelectedPostedAd);
        toggleUserProfile();

    }

    @Override
    public void onHeightChanged(int relativeHeight) {
        // Ajusta el tamaño de la parte desplazable del panel al tamaño del panel no desplazable
        userPanelHeight = relativeHeight;
        setExpandablePanelHeight(userPanelHeight);
    }

    /**
     * Splits the panel's current height, keeping at least 150dp for the lower part. Example: with
     * a total of 1200px and 150dp = 300px, a wish of 900 gives lower max(300, 300) = 300 and upper
     * 900; a wish of 1000 gives lower max(200, 300) = 300, so upper is still 900.
     */
    private void setExpandablePanelHeight(int desiredUpperPanelHeight) {
        int totalSlidingPanelHeight = mViewProfileSlidingPanel.getHeight();

        int minimumLowerPanelHeight = dpToPx(150); // Minimum 150dp reserved for the lower panel

        int desiredLowerPanelHeight = totalSlidingPanelHeight - desiredUpperPanelHeight;

        int finalLowerPanelHeight = Math.max(desiredLowerPanelHeight, minimumLowerPanelHeight);

        int finalUpperPanelHeight = totalSlidingPanelHeight - finalLowerPanelHeight;

        // The upper height goes into the profile pane's layout params and the lower one becomes
        // the panel's collapsed height.
        mProfilePane.getLayoutParams().height = finalUpperPanelHeight;
        mViewProfileSlidingPanel.setPanelHeight(finalLowerPanelHeight);
    }

    /**
     * Uses the screen's horizontal physical density over the 160 dpi baseline and rounds; for
     * example, at an xdpi of 320, 150dp becomes 300px.
     */
    public int dpToPx(int dp){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * A new chat message refreshes the counter; a block or unblock event rebuilds the buttons only
     * when its refId equals this seller's messaging id as a string, since chat depends on the
     * blocked state.
     */
    @Override
    public void onMBEvent(MBSuccess event) {
        if (event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.RECEIVED_CHAT_MESSAGE) {
            updateCounterMessage();
        } else if ((event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.UNBLOCKED_USER) || (event.eventType == MessageBoxEvent.MessageBoxSuccessIdentificator.BLOCKED_USER)) {
            if (event.refId.equals("" + mSellerProfile.getQbUserId())) {
                initContactMethods();
            }
        }
    }

    @Override
    public void onMBErrorEvent(MBError errorEvent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the image cache through AppHelper when the fragment is destroyed.
        AppHelper.getInstance().clearPicassoCache();
    }

    /**
     * Runs only when the seller fragment exists; it removes the data fragment through the
     * activity's manager that added it, collapses the panel, disables header taps, and hides the
     * popup content and btnOptionOne.
     */
    @Override
    public void adListEmpty() {
        if (mSellerProfileFragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(itemDetailDataFragment);
            ft.commit();
            mViewProfileSlidingPanel.collapsePanel();
            mHeaderTopLayout.setOnClickListener(null);
            layoutContactSeller.setVisibility(View.GONE);
            btnOptionOne.setVisibility(View.GONE);
        }
    }
}
