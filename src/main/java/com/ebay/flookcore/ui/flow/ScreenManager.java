/*
 * Routes every screen change in the app through one object: each public method either starts a
 * host activity with an intent or swaps a fragment in the current activity's R.id.container.
 * Host-activity launches pass the screen to show as a Class under the "fragment" extra, plus an
 * optional Bundle of arguments under "fragment_params". In-activity swaps share one pattern: begin
 * a support transaction, apply setDefaultAnim, usually add a named back-stack entry, replace the
 * container and commit. Further methods open system or third-party apps through choosers, request
 * results from a calling fragment using the request codes at the end of the class, or build a
 * synthetic back stack through a notification. Shared state lives outside the class, in the static
 * controllers on AppHelper.
 */
package com.ebay.flookcore.ui.flow;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.EmailBuilder;
import com.ebay.flookcore.app.messagebox.MBDialog;
import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.app.utils.search.Filter;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.activities.AdPostedActivity;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.activities.CustomImageViewActivity;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.ItemDetailActivity;
import com.ebay.flookcore.ui.activities.PostAdActivity;
import com.ebay.flookcore.ui.activities.SearchActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.activities.SplashActivity;
import com.ebay.flookcore.ui.activities.WelcomeActivity;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.LocationListFragment;
import com.ebay.flookcore.ui.fragments.achievements.AchievementDetailFragment;
import com.ebay.flookcore.ui.fragments.achievements.AchievementsFragment;
import com.ebay.flookcore.ui.fragments.categories.BaseCategoryListFragment;
import com.ebay.flookcore.ui.fragments.categories.CategoriesFragment;
import com.ebay.flookcore.ui.fragments.categories.SubCategoriesFragment;
import com.ebay.flookcore.ui.fragments.details.CustomImageViewFragment;
import com.ebay.flookcore.ui.fragments.details.EmailSellerFragment;
import com.ebay.flookcore.ui.fragments.details.ItemDetailContainerFragment;
import com.ebay.flookcore.ui.fragments.details.ItemDetailDataScrollFragment;
import com.ebay.flookcore.ui.fragments.feeds.HomeTabsFragment;
import com.ebay.flookcore.ui.fragments.feeds.PersonalizeMyFeedsFragment;
import com.ebay.flookcore.ui.fragments.follow.FollowGridFragment;
import com.ebay.flookcore.ui.fragments.messagebox.ChatConversationFragment;
import com.ebay.flookcore.ui.fragments.messagebox.ChatFromMyAdsFragment;
import com.ebay.flookcore.ui.fragments.myflook.MyFlookTabsFragment;
import com.ebay.flookcore.ui.fragments.myflook.NotifyBuyersFragment;
import com.ebay.flookcore.ui.fragments.postad.AdPostedFragment;
import com.ebay.flookcore.ui.fragments.postad.MultipleSelectorGalleryFragment;
import com.ebay.flookcore.ui.fragments.postad.PostAdCategoryAttributesFragment;
import com.ebay.flookcore.ui.fragments.postad.PostAdContactMethodFragment;
import com.ebay.flookcore.ui.fragments.postad.PostAdLocationFragment;
import com.ebay.flookcore.ui.fragments.postad.PostAdMainFragment;
import com.ebay.flookcore.ui.fragments.profile.EditProfileFragment;
import com.ebay.flookcore.ui.fragments.search.SearchFilterFragment;
import com.ebay.flookcore.ui.fragments.search.SearchFragment;
import com.ebay.flookcore.ui.fragments.search.SearchTabsFragment;
import com.ebay.flookcore.ui.fragments.settings.InviteFriendsFragment;
import com.ebay.flookcore.ui.fragments.settings.SettingsFragment;
import com.ebay.flookcore.ui.fragments.settings.TermsOfUseFragment;
import com.ebay.flookcore.ui.fragments.welcome.CreateProfileFragment;
import com.ebay.flookcore.ui.fragments.welcome.ForgotPasswordFragment;
import com.ebay.flookcore.ui.fragments.welcome.LoginFragment;
import com.ebay.flookcore.ui.fragments.welcome.RegisterYourEmailFragment;
import com.ebay.flookcore.ui.fragments.welcome.SignupFragment;
import com.ebay.flookcore.ui.fragments.welcome.WelcomeFragment;
import com.ebay.flookcore.ui.utils.TextGenerator;
import com.facebook.Session;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.model.purchases.Achievement;
import com.network.manager.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenManager {

    /**
     * Sets the enter, exit, pop-enter and pop-exit animations in that order, so a forward move
     * slides the new screen in from the right and Back reverses it. setCustomAnimations only
     * affects operations added after it, so every caller runs this before replace.
     */
    protected void setDefaultAnim(final FragmentTransaction ft) {
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Show the new SplashActivity.
     *
     * @param origin An Activity from which this screen is being called
     */
    public void showSplashScreen(final FragmentActivity origin) {
        // FLAG_ACTIVITY_CLEAR_TOP only acts when a SplashActivity is already in the task: that
        // instance is brought forward and everything above it is finished. Otherwise a new splash
        // is pushed and origin stays below it.
        Intent splashIntent = new Intent(origin, SplashActivity.class);
        // Close all the parent Activity and only leave the current one
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        origin.startActivity(splashIntent);

    }

    /**
     * Show the new SplashActivity.
     *
     * @param origin An Activity from which this screen is being called
     * @param killThisActivity whether the origin Activity is finished afterwards
     */
    public void showSplashScreen(final FragmentActivity origin, final boolean killThisActivity) {
        Intent splashIntent = new Intent(origin, SplashActivity.class);
        // Close all the parent Activity and only leave the current one
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        origin.startActivity(splashIntent);
        // Finishing comes after startActivity, so the splash is already queued when origin closes
        // and the task never ends up empty.
        if (killThisActivity) {
            origin.finish();
        }
    }

    /**
     * Log the user out and show the WelcomeActivity.
     *
     * @param origin An Activity from which this screen is being called
     */
    public void showStarUpScreen(final FragmentActivity origin) {
        // The user is logged out before the welcome screen starts, so that screen never sees a
        // logged-in state.
        AppHelper.userController.logoutUser();
        Intent startupIntent = new Intent(origin, WelcomeActivity.class);
        // Close all the parent Activity and only leave the current one
        startupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        origin.startActivity(startupIntent);
    }

    /**
     * Restart the current app flow: broadcast a logout and show the login screen.
     */
    public void restart(final BaseActivity origin) {
        // Send Broadcast
        LocalBroadcastManager.getInstance(origin).sendBroadcast(new Intent("com.ebay.flookcore.ACTION_LOGOUT"));
        // Start Login Screen
        showLoginScreen(origin);
    }

    /**
     * Show home screen
     *
     * @param origin An Activity from which this screen is being called
     */
    public void showHomeScreen(final FragmentActivity origin) {
        // The started HomeActivity receives the PersonalizeMyFeedsFragment class as the screen it
        // hosts.
        Intent i = new Intent(origin, HomeActivity.class);
        i.putExtra("fragment", PersonalizeMyFeedsFragment.class);
        origin.startActivity(i);

    }

    public void showWelcomeScreen(final FragmentActivity origin) {
        // No back-stack entry is added, so Back after this swap leaves the activity instead of
        // restoring the previous fragment.
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        WelcomeFragment welcomeFragment = new WelcomeFragment();
        ft.replace(R.id.container, welcomeFragment);
        ft.commit();
    }

    /**
     * Shorthand for a login screen with no alert text and no return target.
     */
    public void showLoginScreen(final FragmentActivity origin) {
        showLoginScreen(origin, null, null);
    }

    /**
     * Shorthand for a login screen with a return target and no alert text.
     */
    public void showLoginScreen(final FragmentActivity origin, final Class<?> fragmentToReturn) {
        showLoginScreen(origin, null, fragmentToReturn);
    }

    public void showLoginScreen(final FragmentActivity origin, final String textAlert, final Class<?> fragmentToReturn) {
        // Inside SecondLevelActivity the login fragment is swapped in place. Any other activity
        // starts a new SecondLevelActivity hosting LoginFragment.
        if (origin instanceof SecondLevelActivity) {
            FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
            setDefaultAnim(ft);
            // A back-stack entry is skipped only when alert text is present and no return target
            // is given. Example: textAlert "Sign in to chat" with fragmentToReturn null adds no
            // entry, so Back leaves login. Either null or "" text, or any non-null return class,
            // adds the "login" entry.
            if (textAlert == null || textAlert.length() == 0 || fragmentToReturn != null) {
                ft.addToBackStack("login");
            }
            LoginFragment loginFragment = LoginFragment.getInstance(textAlert, fragmentToReturn);
            ft.replace(R.id.container, loginFragment);
            ft.commit();
        }
        else {
            // This branch passes only the fragment class, so textAlert and fragmentToReturn do not
            // reach the new activity.
            Intent i = new Intent(origin, SecondLevelActivity.class);
            i.putExtra("fragment", LoginFragment.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            origin.startActivity(i);
        }
    }

    public void showSignUpScreen(final FragmentActivity origin, Class<?> fragmentToReturn) {
        showSignUpScreen(origin, false, fragmentToReturn);
    }

    public void showSignUpScreen(final FragmentActivity origin, boolean showAlert, Class<?> fragmentToReturn) {
        if (origin instanceof SecondLevelActivity) {
            FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
            setDefaultAnim(ft);
            // Sign-up always gets a "signup" back-stack entry, so Back returns to the screen it
            // was opened from.
            ft.addToBackStack("signup");
            SignupFragment signupFragment = SignupFragment.getInstance(showAlert, fragmentToReturn);
            ft.replace(R.id.container, signupFragment);
            ft.commit();
        }
        else {
            // As with login, showAlert and fragmentToReturn are not put on the intent in this
            // branch.
            Intent i = new Intent(origin, SecondLevelActivity.class);
            i.putExtra("fragment", SignupFragment.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            origin.startActivity(i);
        }
    }

    public void showRegisterYourEmailFragment(final FragmentActivity origin, Class<?> fragmentToReturn, String mFirstName,
                                              String mEmail, String userId, boolean mIsAgreementChecked, Session session) {
        // Must run in an activity whose layout has R.id.container. The Session and the form values
        // are handed straight to the fragment factory, and the "register_email" entry makes Back
        // return to the previous step.
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("register_email");
        RegisterYourEmailFragment registerYourEmailFragment = RegisterYourEmailFragment.getInstance(fragmentToReturn, mFirstName, mEmail, userId, mIsAgreementChecked, session);
        ft.replace(R.id.container, registerYourEmailFragment);
        ft.commit();
    }

    public void showCreateProfileScreen(final FragmentActivity origin, Class<?> fragmentToReturn, String fName, String email,
                                        String userId, boolean isPromotionalChecked, Session session) {
        // Same in-place pattern as the register-email step. The fields collected so far travel
        // through CreateProfileFragment.getInstance rather than through shared state.
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("create_profile");
        CreateProfileFragment createProfileFragment = CreateProfileFragment.getInstance(fragmentToReturn, fName, email, userId, isPromotionalChecked, session);
        ft.replace(R.id.container, createProfileFragment);
        ft.commit();
    }

    public void showEditProfileScreen(final FragmentActivity origin, UserProfile profile, Session session) {
        // The profile and session are packed into the "fragment_params" bundle by
        // EditProfileFragment's own helper, so the key layout stays defined by that fragment.
        Intent i = new Intent(origin, SecondLevelActivity.class);
        i.putExtra("fragment", EditProfileFragment.class);
        i.putExtra("fragment_params", EditProfileFragment.getFragmentParams(profile, session));
        origin.startActivity(i);
    }

    public void showEmailSellerFragment(final FragmentActivity origin, String email, String receiverName, Ad ad) {
        // Swaps in the seller-email form inside the current activity.
        // backFromEmailSellerMethodScreen pops the "emailseller" entry it adds.
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("emailseller");
        EmailSellerFragment emailSellerFragment = EmailSellerFragment.getInstance(email, receiverName, ad);
        ft.replace(R.id.container, emailSellerFragment);
        ft.commit();
    }

    public void showChatConversationNotExistingScreen(final FragmentActivity origin, Ad ad, UserProfile profile) {
        // Used when no conversation exists yet. The parameter helper also receives origin as a
        // context, unlike the existing-conversation variant, which builds its bundle from the
        // dialog alone.
        Intent i = new Intent(origin, SecondLevelActivity.class);
        i.putExtra("fragment", ChatConversationFragment.class);
        i.putExtra("fragment_params", ChatConversationFragment.getFragmentParamsForNoExistentConversation(ad, profile, origin));
        origin.startActivity(i);

    }

    public void showChatConversationExistingScreen(final FragmentActivity origin, MBDialog dialog) {
        // Opens a chat screen for a dialog that already exists, in a new SecondLevelActivity.
        Intent i = new Intent(origin, SecondLevelActivity.class);
        i.putExtra("fragment", ChatConversationFragment.class);
        i.putExtra("fragment_params", ChatConversationFragment.getFragmentParamsExistentConversation(dialog));
        origin.startActivity(i);
    }

    public void showFilteredConversationsFromAd(final FragmentActivity origin, String adId, String adTitle) {
        // Nothing is opened when the message-box controller has no dialogs filtered for this ad
        // id. The caller gets no signal in that case.
        if (AppHelper.messageboxController.getFilteredDialogs(adId).size() > 0) {
            Intent i = new Intent(origin, SecondLevelActivity.class);
            i.putExtra("fragment", ChatFromMyAdsFragment.class);
            i.putExtra("fragment_params", ChatFromMyAdsFragment.getParamsForFilteredConversations(adId, adTitle));
            origin.startActivity(i);
        }
    }

    public void showMyFeedsScreen(final FragmentActivity origin, HomeTabsFragment.HOME_TAB_INDEX home_tab_index) {
        // This overload always finishes origin after launching the feeds.
        showMyFeedsScreen(origin, true, home_tab_index);
    }

    public void showMyFeedsScreen(final FragmentActivity origin, boolean killThisActivity, HomeTabsFragment.HOME_TAB_INDEX home_tab_index) {
        Intent i = new Intent(origin, HomeActivity.class);
        i.putExtra("fragment", HomeTabsFragment.class);
        // The tab enum is passed as its order number under "tabIndex", not as the enum itself, so
        // the receiver must map it back through the same ordering.
        i.putExtra("tabIndex", home_tab_index.getOrder());
        origin.startActivity(i);
        // Finishing after startActivity drops origin from the task, so Back from the feeds does
        // not return to it.
        if (killThisActivity) {
            origin.finish();
        }
    }

    public void showMyFeedsScreen(final FragmentActivity origin) {
        // Defaults to the MY_FEED tab and finishes origin.
        showMyFeedsScreen(origin, true, HomeTabsFragment.HOME_TAB_INDEX.MY_FEED);
    }

    public void showForgotPasswordScreen(final FragmentActivity origin, String email) {
        // The email is handed to the fragment so the form can start filled in. The "forgot_pass"
        // entry lets Back return to login.
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("forgot_pass");
        ForgotPasswordFragment forgotPassFragment = ForgotPasswordFragment.getInstance(email);
        ft.replace(R.id.container, forgotPassFragment);
        ft.commit();
    }

    public void startSettingsLocationScreen(final BaseFragment origin) {
        // The system location settings screen is started for a result, and the answer returns to
        // this fragment's onActivityResult with REQUEST_CODE_LOCATION_SETTINGS.
        Intent settingLocationIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        origin.startActivityForResult(settingLocationIntent,
                REQUEST_CODE_LOCATION_SETTINGS);
    }

    public void startGalleryImageCapture(final BaseFragment origin) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The picker is wrapped in a chooser titled from R.string.select_photo. The picked image
        // returns to this fragment with REQUEST_CODE_IMAGE_GALLERY.
        origin.startActivityForResult(Intent.createChooser(intent, origin.getResources().
                getString(R.string.select_photo)), REQUEST_CODE_IMAGE_GALLERY);
    }

    public Uri startCameraImageCapture(final BaseFragment origin, Uri capturedImageUri) {
        // With external storage not mounted, the user gets a long toast and the method returns
        // null without starting any camera.
        if (!android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            Logger.error(ScreenManager.class.getSimpleName(), "SD card not mounted");
            Toast.makeText(origin.getActivity(), origin.getString(R.string.NoSDCardError),
                    Toast.LENGTH_LONG).show();
            capturedImageUri = null;
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera result comes back to the fragment with request code 3, so the fragment's
            // result handler must check for that value.
            int requestCode = 3;
            String prefix = "IMG_";
            String extension = "jpg";
            // The target file is created under the app's external Pictures directory with prefix
            // "IMG_" and extension "jpg".
            File externalFile = Utils.createExternalDirectoryFile(AppHelper.getInstance()
                    .getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), prefix, extension);
            // If the file cannot be created, no camera is started and the Uri passed in is
            // returned unchanged.
            if (externalFile != null) {
                capturedImageUri = Uri.fromFile(externalFile);
                // EXTRA_OUTPUT tells the camera to write the full image to this file. The caller
                // keeps the returned Uri to find the photo when the result arrives.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                origin.startActivityForResult(intent, requestCode);
            }
        }
        // Returns null when storage is missing, the new file's Uri on launch, or the caller's
        // original Uri when file creation failed.
        return capturedImageUri;
    }

    public void startEditImageCapture(final BaseFragment origin, Uri uri) {
        Intent editIntent = new Intent(Intent.ACTION_EDIT);
        editIntent.setDataAndType(uri, "image/*");
        // setFlags replaces all flags with the read grant, so the chosen editor can read the image
        // behind this Uri.
        editIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser with a null title lets the user pick an editor. The edited result returns with
        // REQUEST_CODE_IMAGE_EDIT.
        origin.startActivityForResult(Intent.createChooser(editIntent, null), REQUEST_CODE_IMAGE_EDIT);
    }

    public void hideSoftKeyboard(final Activity origin) {
        // A null or finishing activity is ignored, so callers may call this during teardown.
        if (null == origin || origin.isFinishing()) {
            return;
        }
        InputMethodManager inputMgr = (InputMethodManager) origin
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window token. With no focused view or
        // no token there is nothing to hide from, so the call is skipped.
        if (null != inputMgr && null != origin.getCurrentFocus() && null != origin.getCurrentFocus().getWindowToken()) {
            inputMgr.hideSoftInputFromWindow(origin.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(final Activity origin, View v) {
        InputMethodManager inputMgr = (InputMethodManager) origin
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard for v, but only while the activity has a focused view with a window
        // token. Otherwise the request is dropped silently.
        if (null != inputMgr && null != origin.getCurrentFocus() && null != origin.getCurrentFocus().getWindowToken()) {
            inputMgr.showSoftInput(v, 0);
        }
    }

    public void showMyFlookScreen(FragmentActivity origin) {
        Intent i = new Intent(origin, SecondLevelActivity.class);
        i.putExtra("fragment", MyFlookTabsFragment.class);
        // setFlags replaces any earlier flags, and CLEAR_TOP reuses an existing
        // SecondLevelActivity in the task by finishing the activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        origin.startActivity(i);
    }

    public void showPostAdScreen(final FragmentActivity origin, boolean generateBackStack) {
        Intent intent = new Intent(origin, PostAdActivity.class);
        intent.putExtra("fragment", PostAdMainFragment.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When true, the post-ad screen is launched through createBackStack with HomeActivity and
        // HomeTabsFragment beneath it, so Up or Back lands on the home tabs even without a prior
        // history.
        if (generateBackStack) {
            List<StackParent> parents = new ArrayList<StackParent>();
            StackParent stackParen = new StackParent();
            stackParen.setActivity(HomeActivity.class);
            stackParen.setFragment(HomeTabsFragment.class);
            parents.add(stackParen);
            createBackStack(origin, intent, parents);
        }
        else {
            origin.startActivity(intent);
        }
    }

    public void showPostAdScreen(final FragmentActivity origin, Ad ad) {

        // Inside PostAdActivity a fresh PostAdMainFragment replaces the current one. The ad
        // argument is not used in this branch.
        if (origin instanceof PostAdActivity) {
            FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
            setDefaultAnim(ft);
            ft.addToBackStack("postAd");
            PostAdMainFragment postAdMainFragment = new PostAdMainFragment();
            // The fragment is tagged with its class name so it can later be found with
            // findFragmentByTag.
            ft.replace(R.id.container, postAdMainFragment, PostAdMainFragment.class.getName());
            ft.commit();
        }
        else {
            Intent i = new Intent(origin, PostAdActivity.class);
            i.putExtra("fragment", PostAdMainFragment.class);
            // "adToEdit" is only set when an ad is given, so the receiver treats a missing extra
            // as a new ad.
            if (ad != null) {
                i.putExtra("adToEdit", ad);
            }
            origin.startActivity(i);
        }
    }

    public void showPostAdScreen(final FragmentActivity origin) {
        showPostAdScreen(origin, null);
    }

    public void backFromPostAdScreen(final FragmentActivity origin) {
        origin.finish();
    }

    public void backFromCustomImageViewFragment(final FragmentActivity origin) {
        origin.finish();
    }

    public void backFromItemDetailScreen(final FragmentActivity origin) {
        // The post-ad controller is told to reload before the detail screen closes, so the screen
        // shown next refreshes its data.
        AppHelper.postAdController.setMustReload(true);
        origin.finish();
    }

    public void showPostAdLocationScreen(final FragmentActivity origin, double latitude, double longitude, String locationExtra) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("postAdLocation");

        // Coordinates and the location text travel as fragment arguments under "location_extra",
        // "latitude_extra" and "longitude_extra".
        Bundle arguments = new Bundle();
        arguments.putString("location_extra", locationExtra);
        arguments.putDouble("latitude_extra", latitude);
        arguments.putDouble("longitude_extra", longitude);

        PostAdLocationFragment postAdLocationFragment = new PostAdLocationFragment();
        postAdLocationFragment.setArguments(arguments);
        // The listener is attached only when the host activity implements
        // OnLocationSelectedListener. It is set on this fragment object directly, not through the
        // arguments.
        if (origin instanceof PostAdLocationFragment.OnLocationSelectedListener) {
            postAdLocationFragment.setOnLocationSelectedListener((PostAdLocationFragment.OnLocationSelectedListener) origin);
        }
        ft.replace(R.id.container, postAdLocationFragment);
        ft.commit();
    }

    public void showContactMethodScreen(final FragmentActivity origin) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("contactMethod");
        PostAdContactMethodFragment postAdContactMethodFragment = new PostAdContactMethodFragment();
        ft.replace(R.id.container, postAdContactMethodFragment);
        ft.commit();
    }

    public void backFromContactMethodScreen(final FragmentActivity origin) {
        // popBackStack is asynchronous: the top entry is removed on the next pass of the main
        // loop, not before this method returns.
        origin.getSupportFragmentManager().popBackStack();
    }

    public void showCategoriesScreen(final FragmentActivity origin, BaseCategoryListFragment.Mode mode) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("categories");
        // The mode passed in picks how the category list behaves; the fragment factory receives it
        // unchanged.
        CategoriesFragment categoriesFragment = CategoriesFragment.getInstance(mode);
        ft.replace(R.id.container, categoriesFragment);
        ft.commit();
    }

    public void showCategoriesScreen(final FragmentActivity origin) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("categories");
        // Despite its name, this overload shows a SearchFragment created with true, under the
        // "categories" back-stack name.
        ft.replace(R.id.container, SearchFragment.getInstance(true));
        ft.commit();
    }


    public void showSubCategoriesScreen(final FragmentActivity origin, BaseCategoryListFragment.Mode mode, String idCategory, String categoryName) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("subCategories");
        // The chosen parent category's id and name seed the sub-category list, with the same mode
        // as the parent list.
        SubCategoriesFragment subCategoriesFragment = SubCategoriesFragment.getInstance(mode, idCategory, categoryName);
        ft.replace(R.id.container, subCategoriesFragment);
        ft.commit();
    }

    public void showLocationsListScreen(final FragmentActivity origin, LocationListFragment.Mode mode, String oldLoc) {
        // Shorthand with no search query.
        showLocationsListScreen(origin, mode, oldLoc, null);
    }
    public void showLocationsListScreen(final FragmentActivity origin, LocationListFragment.Mode mode, String oldLoc, String query) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("locations");
        LocationListFragment locationListFragment = LocationListFragment.getInstance(mode, oldLoc, query);
        ft.replace(R.id.container, locationListFragment);
        ft.commit();
    }

    public void showAttributesCategoriesScreen(final FragmentActivity origin) {
        // Shorthand with no preselected category id or name.
        showAttributesCategoriesScreen(origin, null, null);
    }

    public void showAttributesCategoriesScreen(final FragmentActivity origin, String idCategory, String categoryName) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("attributes");
        PostAdCategoryAttributesFragment attributesCategoriesFragment = PostAdCategoryAttributesFragment.getInstance(idCategory, categoryName);
        ft.replace(R.id.container, attributesCategoriesFragment);
        ft.commit();
    }

    public void backFromAttributesCategoriesScreen(final FragmentActivity origin) {
        // Pops the "attributes" entry asynchronously, returning to the post-ad form.
        origin.getSupportFragmentManager().popBackStack();
    }

    public void showAdPostedScreen(final FragmentActivity origin, Ad postedAd) {
        Intent i = new Intent(origin, AdPostedActivity.class);

        Bundle params = new Bundle();
        // The posted ad travels as a Parcelable under "currentAd" inside "fragment_params".
        params.putParcelable("currentAd", postedAd);

        i.putExtra("fragment_params", params);
        i.putExtra("fragment", AdPostedFragment.class);
        origin.startActivity(i);
        // origin is finished so that Back from the posted screen does not reopen the posting form.
        origin.finish();
    }

    public void showSearchResultsScreen(final BaseFragment origin, SearchTabsFragment.Mode mode, String text) {
        // Forwards to the activity variant using the fragment's host activity.
        showSearchResultsScreen(origin.getActivity(), mode, text);
    }

    public void showSearchResultsScreen(final FragmentActivity origin, SearchTabsFragment.Mode mode, String text) {
        // Three cases decide between reusing the results screen and pushing a new one. On a filter
        // screen, popBackStackImmediate runs synchronously, so the next lookup already sees the
        // fragment beneath it, which must be a SearchTabsFragment for the cast to hold. On a
        // results screen it is refreshed in place. Otherwise a new results screen is pushed.
        if (origin.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchFilterFragment) {
            origin.getSupportFragmentManager().popBackStackImmediate();
            ((SearchTabsFragment)origin.getSupportFragmentManager().
                    findFragmentById(R.id.container)).refresh(mode, text, null);
        }
        else if (origin.getSupportFragmentManager().
                findFragmentById(R.id.container) instanceof SearchTabsFragment) {
            ((SearchTabsFragment)origin.getSupportFragmentManager().
                    findFragmentById(R.id.container)).refresh(mode, text, null);
        }
        else {
            FragmentTransaction ft = origin.getSupportFragmentManager()
                    .beginTransaction();
            setDefaultAnim(ft);
            // The back-stack entry is named after the host activity's class, not after the screen.
            ft.addToBackStack(origin.getClass().getName());
            SearchTabsFragment searchResultsFragment = SearchTabsFragment
                    .getInstance(mode, text, null);
            ft.replace(R.id.container, searchResultsFragment);
            ft.commit();
        }
    }

    public void showSearchResultsScreen(final FragmentActivity origin, SearchTabsFragment.Mode mode, String text, Filter filterInformation) {
        // Same three cases as the overload above, but with a filter. Coming back from the filter
        // screen refreshes with filterInformation. When already on results, updateSearchCriteria
        // is called with only mode and text, so the filter is not passed in that case.
        if (origin.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchFilterFragment) {
            origin.getSupportFragmentManager().popBackStackImmediate();
            ((SearchTabsFragment)origin.getSupportFragmentManager().
                    findFragmentById(R.id.container)).refresh(mode, text, filterInformation);
        }
        else if (origin.getSupportFragmentManager().
                findFragmentById(R.id.container) instanceof SearchTabsFragment) {
            ((SearchTabsFragment)origin.getSupportFragmentManager().
                    findFragmentById(R.id.container)).updateSearchCriteria(mode, text);
        }
        else {
            FragmentTransaction ft = origin.getSupportFragmentManager()
                    .beginTransaction();
            setDefaultAnim(ft);
            ft.addToBackStack(origin.getClass().getName());
            SearchTabsFragment searchResultsFragment = SearchTabsFragment
                    .getInstance(mode, text, filterInformation);
            ft.replace(R.id.container, searchResultsFragment);
            ft.commit();
        }
    }

    public void showSearchFilterScreen(final FragmentActivity origin, SearchTabsFragment.Mode mode, String text, Filter filterInformation) {
        FragmentTransaction ft = origin.getSupportFragmentManager()
                .beginTransaction();
        setDefaultAnim(ft);
        // Pushes the filter screen over the results. Its presence in the container is what lets
        // showSearchResultsScreen pop it and refresh the results below.
        ft.addToBackStack(origin.getClass().getName());
        SearchFilterFragment searchFilterFragment = SearchFilterFragment
                .getInstance(mode, text, filterInformation);
        ft.replace(R.id.container, searchFilterFragment);
        ft.commit();
    }

    public void showSearchScreen(FragmentActivity origin) {
        // Search opens in its own SearchActivity hosting SearchFragment.
        Intent i = new Intent(origin, SearchActivity.class);
        i.putExtra("fragment", SearchFragment.class);
        origin.startActivity(i);
    }

    private boolean isMyOwnAd(Ad ad){
        // False whenever no user is logged in. Otherwise the logged-in profile id is compared to
        // the ad's owner id, ignoring case: "AB12" against "ab12" gives true, and a null owner id
        // gives false.
        boolean is = false;
        if (AppHelper.userController.isLoggedIn()) {
            String loggedId = AppHelper.userController.getProfile().getUserId();
            if(loggedId.equalsIgnoreCase(ad.getUserId())){
                is = true;
            }
        }
        return is;
    }

    public void showItemDetail(final FragmentActivity origin, String itemId, String userId, boolean showBlockUser, String pageTitle) {
        showItemDetail(origin, itemId, userId, showBlockUser, pageTitle, false);
    }

    public void showItemDetail(final FragmentActivity origin, String itemId, String userId, boolean showBlockUser,
                               String pageTitle, boolean generateBackStack) {
        // Builds a placeholder Ad carrying only the id and owner id, with the gallery index at 0.
        // The detail screen has only those two values to start from.
        Ad ad = new Ad();
        ad.setId(itemId);
        ad.setUserId(userId);
        showItemDetail(origin, ad, 0, showBlockUser, pageTitle, generateBackStack);
    }

    public void showItemDetail(final FragmentActivity origin, Ad ad, int currentIndexGallery, boolean showBlockUser, String pageTitle) {
        showItemDetail(origin, ad, currentIndexGallery, showBlockUser, pageTitle, false);
    }

    public void showItemDetail(final FragmentActivity origin, Ad ad, int currentIndexGallery, boolean showBlockUser,
                               String pageTitle, boolean generateBackStack) {
        // Ads owned by the logged-in user go to the owner's detail screen, which does not receive
        // showBlockUser or pageTitle.
        if (isMyOwnAd(ad)) {
            showMyItemDetail(origin, ad, currentIndexGallery, generateBackStack);
        }
        else {
            Intent intent = new Intent(origin, ItemDetailActivity.class);
            // The fragment reads "currentAd", "currentPicture", "showBlockUser" and "pageTitle"
            // from the "fragment_params" bundle.
            Bundle params = new Bundle();
            params.putParcelable("currentAd", ad);
            params.putInt("currentPicture", currentIndexGallery);
            params.putBoolean("showBlockUser", showBlockUser);
            params.putString("pageTitle", pageTitle);

            intent.putExtra("fragment_params", params);
            intent.putExtra("fragment", ItemDetailContainerFragment.class);
            // With a generated back stack, HomeActivity on HomeTabsFragment sits beneath the
            // detail screen, so Back returns to the home tabs.
            if (generateBackStack) {
                List<StackParent> parents = new ArrayList<StackParent>();
                StackParent stackParen = new StackParent();
                stackParen.setActivity(HomeActivity.class);
                stackParen.setFragment(HomeTabsFragment.class);
                parents.add(stackParen);
                createBackStack(origin, intent, parents);
            }
            else {
                origin.startActivity(intent);
            }
        }
    }

    /**
     * Launches the NotificationManager to show the notification to the user with pending intent,
     * then sends that pending intent
     * @param origin activity related
     * @param main intent that launches when user press the notification
     * @param parents Used to generate the back stack
     */
    private void createBackStack(final FragmentActivity origin, final Intent main,
                                 final List<StackParent> parents) {
        // Each parent becomes an explicit intent to its activity, carrying its fragment class and
        // CLEAR_TOP, in list order. Index 0 ends up at the bottom of the stack.
        Intent[] intentsParents = new Intent[parents.size()];
        for (int x = 0; x < parents.size(); x++) {
            Intent upIntent = new Intent(origin, parents.get(x).getActivity());
            upIntent.putExtra("fragment", parents.get(x).getFragment());
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentsParents[x] = upIntent;
        }
        PendingIntent pendingIntent = null;
        // Only one or two parents are supported. Any other count leaves pendingIntent null, and
        // then nothing is launched at all.
        switch(intentsParents.length) {
            case 1:
                pendingIntent = generatePendingIntentOneParent(origin, main, intentsParents);
                break;
            case 2:
                pendingIntent = generatePendingIntentTwoParents(origin, main, intentsParents);
                break;
            default:
                break;
        }
        if (pendingIntent != null) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(origin);
            // The notification uses the app's launcher icon as its small icon. Tapping it fires
            // the same pending intent that is sent below.
            mBuilder.setSmallIcon(origin.getApplicationInfo().icon);
    /*
     * Set the intent that will fire when the user taps the notification
     */
            mBuilder.setContentIntent(pendingIntent);
            // The notification always uses NOTIFICATION_ID, so each call replaces the previous
            // notification instead of stacking a new one.
            NotificationManager mNotifyMgr =
                    (NotificationManager) origin.
                            getSystemService(Context.NOTIFICATION_SERVICE);
    /*
     * Builds the notification and issues it.
     */
            mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
            try {
                // Sending the pending intent starts the whole stack at once, so the main screen
                // appears with its parents already behind it. A cancelled intent is only logged.
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

    }

    private PendingIntent generatePendingIntentTwoParents(final FragmentActivity origin,
                                                          final Intent main, final Intent[] intentsParents) {
        PendingIntent tempPendingIntent = null;
        // Intents are stacked in call order: the first parent at the bottom, then the second, then
        // main on top. addNextIntentWithParentStack also inserts any parents declared for each
        // activity in the manifest. Request code 0 with FLAG_UPDATE_CURRENT updates a matching
        // pending intent's extras instead of creating a new one.
        tempPendingIntent = TaskStackBuilder.create(origin)
                .addNextIntentWithParentStack(intentsParents[0])
                .addNextIntentWithParentStack(intentsParents[1])
                .addNextIntentWithParentStack(main)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return tempPendingIntent;
    }

    private PendingIntent generatePendingIntentOneParent(final FragmentActivity origin,
                                                         final Intent main, final Intent[] intentsParents) {
        PendingIntent tempPendingIntent = null;
        // Same construction with a single parent under main. It shares request code 0 with the
        // two-parent builder.
        tempPendingIntent = TaskStackBuilder.create(origin)
                .addNextIntentWithParentStack(intentsParents[0])
                .addNextIntentWithParentStack(main)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return tempPendingIntent;
    }

    public void showMyItemDetail(final FragmentActivity origin, Ad ad, int currentIndexGallery) {
        showMyItemDetail(origin, ad, currentIndexGallery, false);
    }

    public void showMyItemDetail(final FragmentActivity origin, Ad ad, int currentIndexGallery, boolean generateBackStack) {
        Intent intent = new Intent(origin, ItemDetailActivity.class);
        // The bundle comes from Jzer.to(ad) rather than a Parcelable, and the flags
        // "currentPicture" and "fromMyAds" are added to it.
        Bundle bundle = Jzer.to(ad);
        bundle.putInt("currentPicture", currentIndexGallery);
        bundle.putBoolean("fromMyAds", true);
        intent.putExtra("fragment_params", bundle);
        intent.putExtra("fragment", ItemDetailDataScrollFragment.class);
        // The owner's synthetic stack has two levels: HomeActivity on the home tabs at the bottom,
        // then SecondLevelActivity on the My Flook tabs, then the detail on top. Back walks down
        // through both.
        if (generateBackStack) {
            List<StackParent> parents = new ArrayList<StackParent>();
            StackParent stackParent0 = new StackParent();
            stackParent0.setActivity(HomeActivity.class);
            stackParent0.setFragment(HomeTabsFragment.class);
            parents.add(stackParent0);
            StackParent stackParent1 = new StackParent();
            stackParent1.setActivity(SecondLevelActivity.class);
            stackParent1.setFragment(MyFlookTabsFragment.class);
            parents.add(stackParent1);
            createBackStack(origin, intent, parents);
        }
        else {
            origin.startActivity(intent);
        }

    }

    /**
     * Back Button
     *
     * @param origin
     */
    public void backFromCustomImageView(final FragmentActivity origin, Ad ad, int currentIndexGallery) {
        // The ad and gallery index are ignored; the viewer activity simply closes.
        origin.finish();
    }

    /**
     * Back Button
     *
     * @param origin
     */
    public void backFromEmailSellerMethodScreen(final FragmentActivity origin) {
        // Pops the "emailseller" entry asynchronously.
        origin.getSupportFragmentManager().popBackStack();
    }

    public void showSettingsScreen(FragmentActivity origin) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        // Named after the host activity's class, like the other settings-area screens.
        ft.addToBackStack(origin.getClass().getName());
        SettingsFragment settingsFragment = SettingsFragment.getInstance();
        ft.replace(R.id.container, settingsFragment);
        ft.commit();
    }

    public void showEmailApp(FragmentActivity origin, String areaName) {
        // EmailBuilder supplies the support-email intent for the given area. A chooser lets the
        // user pick the mail app.
        Intent shareIntent = EmailBuilder.buildSupportEmail(origin, areaName);
        origin.startActivity(Intent.createChooser(shareIntent, origin.getText(R.string.share_chooser_title)));
    }

    public void showPersonalizeMyFeedsScreen(FragmentActivity origin) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack(origin.getClass().getName());
        PersonalizeMyFeedsFragment personalizeMyFeedsFragment = new PersonalizeMyFeedsFragment();
        Bundle bundle = new Bundle();
        // KEY_FROM_SETTINGS set to true tells the fragment it was opened from settings rather than
        // from the first-run home flow.
        bundle.putBoolean(PersonalizeMyFeedsFragment.KEY_FROM_SETTINGS, true);
        personalizeMyFeedsFragment.setArguments(bundle);
        ft.replace(R.id.container, personalizeMyFeedsFragment);
        ft.commit();
    }

    public void showNewCustomImageViewFullScreen(FragmentActivity origin, List<String> urls, Ad ad, int indexCurrentPicture) {
        Intent i = new Intent(origin, CustomImageViewActivity.class);
        i.putExtra("fragment", CustomImageViewFragment.class);
        // The image URLs, ad and starting index are packed by CustomImageViewFragment's own helper
        // into "fragment_params".
        i.putExtra("fragment_params", CustomImageViewFragment.getFragmentParams(urls, ad, indexCurrentPicture));
        origin.startActivity(i);
    }

    public void showMultipleSelectorGalleryFragment(final FragmentActivity origin, int maxPhoto) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("multipleselectorgallery");
        MultipleSelectorGalleryFragment multipleSelectorGalleryFragment =
                MultipleSelectorGalleryFragment.getInstance(maxPhoto);
        ft.replace(R.id.container, multipleSelectorGalleryFragment);
        ft.commit();
    }

    public void backToFirstInstance(final FragmentActivity activity, final Class<?> classActivity) {
        // Clean backstack until first instance. A pop that leaves no fewer entries ends it: the
        // stack has run out, or the screen shown again has pushed a new one as it resumed.
        int entries = activity.getSupportFragmentManager().getBackStackEntryCount();
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Check the current should not be the given class
        if (activity.getSupportFragmentManager().getBackStackEntryCount() < entries
                && !classActivity.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container))) {
            // Each recursion removes one entry, so the depth never exceeds the starting entry
            // count. Example: entries [A, B, C] with C shown and A the target: pop C and B shows,
            // recurse, pop B and A shows, stop.
            backToFirstInstance(activity, classActivity);
        }
    }

    public void backFromLoginScreen(final FragmentActivity activity, int idToReturn) {
        // Flags of 0 pop every entry above the one with this id but keep that entry. The id is the
        // value a transaction's commit returned.
        activity.getSupportFragmentManager().popBackStack(idToReturn, 0);
    }

    public void backFromCreateProfile(final FragmentActivity activity, int idToReturn) {
        activity.getSupportFragmentManager().popBackStack(idToReturn, 0);
    }

    public void backFromFiltersScreen(final FragmentActivity activity) {
        // Pops synchronously, so the results screen is already current when this returns.
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    public void showAchievementsScreen(final FragmentActivity origin, String userId) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        // Shows the achievements of the given user, pushed under "achievementscreen".
        ft.addToBackStack("achievementscreen");
        AchievementsFragment achievementsFragment = AchievementsFragment.getInstance(userId);
        ft.replace(R.id.container, achievementsFragment);
        ft.commit();
    }

    public void showFollowersScreen(final FragmentActivity origin, FollowGridFragment.MODE mode, String userId) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("followscreen");
        // The mode picks which follow list the grid shows for userId.
        FollowGridFragment followGridFragment = FollowGridFragment.getInstance(mode, userId);
        ft.replace(R.id.container, followGridFragment);
        ft.commit();
    }

    public void showTermsOfUse(final FragmentActivity origin) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("termsofusescreen");
        // Terms are shown in place with a "termsofusescreen" entry. showTermsOfUseLegal instead
        // opens them in a new activity.
        TermsOfUseFragment termsOfUseFragment = new TermsOfUseFragment();
        ft.replace(R.id.container, termsOfUseFragment);
        ft.commit();
    }

    public void showTermsOfUseLegal(final FragmentActivity origin) {
        Intent i = new Intent(origin, SecondLevelActivity.class);
        // Hosts the terms in a new SecondLevelActivity without touching the current fragment
        // stack.
        i.putExtra("fragment", TermsOfUseFragment.class);
        origin.startActivity(i);
    }

    /**
     * Builds a share chooser for an ad. The subject joins the formatted price and the title. The
     * body also uses the logged-in user id, which stays "" when no one is logged in.
     */
    public void showShareOptions(Ad adToShare, Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        PackageManager pm = context.getPackageManager();
        String actualUser = "";
        if (AppHelper.userController.isLoggedIn()) {
            actualUser = AppHelper.userController.getProfile().getLoggedInUserId();
        }
        String subject = TextGenerator.toShareSubject(adToShare.formatPostPrice(adToShare.getPriceValue()), adToShare.getTitle());
        String body = TextGenerator.toShareBody(context, adToShare, actualUser);

        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The chooser is built from sharingIntent before the loop, and the loop then adds the body
        // text to sharingIntent and may set its package.
        Intent openInChooser = Intent.createChooser(sharingIntent,
                context.getResources().getString(R.string.share_using));

        // Every activity that accepts the plain-text send is checked by substring of its package
        // name. Packages matching no branch get no extra entry.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sharingIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // For a package containing "android.email", sharingIntent itself is given the body and
            // pinned to that package instead of gaining a labeled entry.
            if (packageName.contains("android.email")) {
                sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
                sharingIntent.setPackage(packageName);
            } else if (packageName.contains("android.gm") || packageName.contains("mms")) {
                // Packages containing "android.gm" or "mms" get an explicit intent to their exact
                // activity with both subject and body, labeled with the app's own name and icon.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, body);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            } else if (packageName.contains("twitter")) {
                // This branch sends the short ad text from TextGenerator.toShareAd with no
                // subject, instead of the long body.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, TextGenerator.toShareAd(adToShare));
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            } else if (packageName.contains("facebook")) {
                // Same short ad text and no subject as the branch above, for packages matching
                // "facebook".
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, TextGenerator.toShareAd(adToShare));
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        LabeledIntent[] extraIntents = intentList
                .toArray(new LabeledIntent[intentList.size()]);
        // The labeled intents are offered in the chooser next to its normal target list.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        context.startActivity(openInChooser);
    }

    /**
     * Builds a share chooser for the app itself. When showAll is false, packages matching
     * "twitter" or "com.facebook.katana" are left out.
     */
    public void showShareAppOptions(Context context, boolean showAll) {
        PackageManager pm = context.getPackageManager();
        String subject = TextGenerator.toShareAppSubject(context);
        CharSequence defaultBody = TextGenerator.generateShareAppShortText(context, "default");

        Intent getAppsIntent = new Intent(Intent.ACTION_SEND);
        getAppsIntent.setType("text/plain");

        // Each activity that accepts a plain-text send gets its own explicit intent, starting from
        // the default short text.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(getAppsIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, defaultBody);
            intent.setType("text/plain");

            // The text overrides run in order and later ones win. Example: "com.google.android.gm"
            // passes isEmailApp and gets the subject and long text, then matches "android.gm",
            // which resets the text to the default while the subject stays.
            if (packageName.contains("twitter")) {
                String body = TextGenerator.generateShareAppShortText(context, "twitter");
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
            if (packageName.contains("com.facebook.katana")) {
                String body = TextGenerator.generateShareAppShortText(context, "facebook");
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }

            // Mail apps get the subject and the long text built with false.
            if (isEmailApp(packageName)) {
                CharSequence body = TextGenerator.generateShareAppLongText(context, false);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }

            // Packages containing "android.gm" or "mms" always end with the default short text.
            if (packageName.contains("android.gm") || packageName.contains("mms")) {
                intent.putExtra(Intent.EXTRA_TEXT, defaultBody);
            }
            if (showAll) {
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
            else if (!showAll && !(packageName.contains("twitter") || packageName.contains("com.facebook.katana"))) {
                // With showAll false, only non-social packages are collected.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        // The last collected intent becomes the chooser's main target and is removed from the
        // extras so it is not listed twice. This needs at least one collected entry.
        Intent openInChooser = Intent.createChooser(intentList.get(intentList.size() - 1),
                context.getResources().getString(R.string.share_app));

        intentList.remove(intentList.size() - 1);

        LabeledIntent[] extraIntents = intentList
                .toArray(new LabeledIntent[intentList.size()]);

        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(openInChooser);
    }

    /**
     * Plain substring checks: any package name containing "mail" counts, along with the listed
     * package prefixes.
     */
    private boolean isEmailApp(String packageName) {
        return (packageName.contains("mail")
                || packageName.contains("com.trtf.blue")
                || packageName.contains("com.google.android.apps.inbox")
                || packageName.contains("com.fsck.k9")
                || packageName.contains("com.google.android.gm"));
    }

    public void showAchievementDetailScreen(final FragmentActivity origin, Achievement achievement, String userId) {
        // The fragment is shown as a dialog through the framework FragmentManager, not the support
        // one used elsewhere, with an empty tag.
        AchievementDetailFragment achievementDetailFragment = AchievementDetailFragment.getInstance(achievement, userId);
        achievementDetailFragment.show(origin.getFragmentManager(), "");
    }

    public void showInMap(Context context, Ad adToShow) {
        Intent intent;
        try {
            Uri urlIntent;
            String latitude = adToShow.getAddressLatitude();
            String longitude = adToShow.getAddressLongitude();
            // A geo URI centred at 0,0 queries the ad's coordinates, with a label in parentheses.
            // Example: latitude "40.4", longitude "-3.7" and street "Main St" give
            // "geo:0,0?q=40.4,-3.7(Main St)".
            if (adToShow.getAddressStreet() != null && !adToShow.getAddressStreet().isEmpty()) {
                urlIntent = Uri.parse("geo:0,0?q=" + latitude
                        + "," + longitude + "(" + adToShow.getAddressStreet() + ")");
            }
            else {
                // Without a street, the city is the label, or "()" when the city is null.
                urlIntent = Uri.parse("geo:0,0?q=" + latitude
                        + "," + longitude + "("
                        + (adToShow.getAddressCity() != null ? adToShow.getAddressCity() : "") + ")");

            }
            intent = new Intent(android.content.Intent.ACTION_VIEW, urlIntent);

            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, including no app able to show the map, ends in a long toast whose text
            // is formatted with the app name.
            Toast.makeText(context, String.format(context.getString(R.string.GooglePlayMissingContent)
                    , context.getString(R.string.app_name)), Toast.LENGTH_LONG).show();
        }
    }

    public void showHelpPage(Context context, String helpUrl) {
        // The URL is parsed as given and opened by whatever app handles ACTION_VIEW for it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(helpUrl));
        context.startActivity(i);
    }

    public void showVideoScreen(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse(path);
        intent.setDataAndType(data, "video/*");
        context.startActivity(intent);
    }

    public void showVideoScreen(Context context, Uri videoUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens a video player for a URI the caller already built.
        intent.setDataAndType(videoUri, "video/*");
        context.startActivity(intent);
    }

    public void showDialNumberScreen(final FragmentActivity origin, String telephone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number is parsed as is, so it must already be a URI like "tel:5551234" for the
        // dialer to fill it in.
        intent.setData(Uri.parse(telephone));
        origin.startActivity(intent);
    }

    public void showInviteFriendsScreen(FragmentActivity origin) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        // Named after the host activity's class, like the settings screen.
        ft.addToBackStack(origin.getClass().getName());
        InviteFriendsFragment inviteFriendsFragment = InviteFriendsFragment
                .getInstance();
        ft.replace(R.id.container, inviteFriendsFragment);
        ft.commit();
    }

    public void showNotifyBuyersScreen(FragmentActivity origin, String deletedAdId) {
        FragmentTransaction ft = origin.getSupportFragmentManager().beginTransaction();
        setDefaultAnim(ft);
        ft.addToBackStack("notifyBuyersScreen");
        // The deleted ad's id is passed so the fragment can address that ad's buyers.
        NotifyBuyersFragment fragment = NotifyBuyersFragment.newInstance(deletedAdId);
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    public static final String PERFORM_LOGOUT = "perform_logout";

    public static final int REQUEST_CODE_IMAGE_CAPTURE = 0;

    /**
     * Result code that startGalleryImageCapture uses for images picked from the gallery.
     */
    public static final int REQUEST_CODE_IMAGE_GALLERY = 1;

    /**
     * Result code that startEditImageCapture uses for an edited image.
     */
    public static final int REQUEST_CODE_IMAGE_EDIT = 2;

    /**
     * Result code that startSettingsLocationScreen uses when returning from location settings.
     */
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 3;

    public static final int CATEGORY_REQUEST = 5;

    /**
     * Fixed id that createBackStack uses for every notification it posts, so a newer one replaces
     * the older.
     */
    public static final int NOTIFICATION_ID = 1;
}
