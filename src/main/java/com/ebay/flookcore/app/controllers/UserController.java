/*
 * Keeps the signed-in user's session: a chained background login, the stored profile and feed, and
 * a few saved user settings. backgroundLogin sends an authentication request with this controller
 * as its callback, and onSuccess then sends the profile, feed, following and watchlist requests
 * one after another, reporting a LoginStep to the caller after each. The steps share tmpUsername,
 * tmpPassword, tmpinfo and tmpCallback, so these fields hold only the latest backgroundLogin call.
 * Login flags, tokens and ids live in the "LoginData" shared preferences under keys ending in the
 * username. The profile and feed go through Storage and are loaded lazily when their field is
 * null.
 */
package com.ebay.flookcore.app.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.CoreConfigFlook;
import com.ebay.flookcore.app.models.UserNotificationRegistry;
import com.ebay.flookcore.app.utils.Storage;
import com.ebay.flookcore.core.logger.Logger;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AdList;
import com.network.manager.networking.model.Feed;
import com.network.manager.networking.model.GetUserFeedResponse;
import com.network.manager.networking.model.NotificationCategory;
import com.network.manager.networking.model.UserAuthentication;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.GetFollowingRequest;
import com.network.manager.networking.request.GetUserFeedsRequest;
import com.network.manager.networking.request.GetUserWatchlistRequest;
import com.network.manager.networking.request.UserAuthenticationRequest;
import com.network.manager.networking.request.UserInformationRequest;
import com.network.manager.util.PrefixPreferences;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

/**
 * Controller for All User information exchange (Login, MyProfile )
 */
public class UserController extends BaseController implements NetworkCallback {

    public static final String USER_PROFILE_KEY          = "USER_PROFILE";
    public static final String USER_FEED_KEY             = "USER_FEED_KEY";
    /**
     * Storage key for the flag read by requiresCopy and written by saveSendCopy; the stored value
     * is a Boolean.
     */
    public static final String USER_REQUIRES_COPY        = "USER_REQUIRES_COPY_EMAIL";
    public static final String FIRST_USE                 = "FIRST_USE";

    private UserProfile mProfile;
    private Feed        userFeed;

    /**
     * Authentication result from the first login step; the profile step copies its email and auth
     * into the fetched profile, so it must be set before the UserInformationRequest reply arrives.
     */
    UserAuthentication tmpinfo;
    private String tmpUsername;
    private String tmpPassword;
    private LoginStatusCallBack tmpCallback;
    private String deletedAdId;
    private boolean notifyInterestedBuyer;

    // Api calls states
    public enum LoginStep {
        /**
         * Steps reported to LoginStatusCallBack.onStepSucces in this order during backgroundLogin.
         */
        AUTH_DONE,
        PROFILE_DONE,
        USER_FEEDS,
        USER_FOLLOWING,
        WATCHLIST_DONE,
        FINISH_STEP
    }

    /**
     * There is no following error step, because onError skips a failed following request and goes
     * on to the watchlist.
     */
    public enum ErrorStep {
        AUTH_ERROR,
        PROFILE_ERROR,
        FEEDS_ERROR,
        WATCHLIST_ERROR
    }

    private UserController(Storage storage) {
        super(storage);
    }

    public static UserController getInstance(final Storage storage) {
        // Each call builds a new controller, so profile, feed and login fields are not shared
        // between instances.
        return new UserController(storage);
    }

    /**
     * Maps a numeric user id to a value from 0 to 7 by keeping its three lowest bits. For example
     * "13" gives 13 & 7 = 5, and an empty or null id is treated as "0" and gives 0.
     */
    public static int getProfileColor(String userid) {

        if (TextUtils.isEmpty(userid)) {
            userid = "0";
        }

        // BigInteger accepts ids of any length, but a non-numeric id throws NumberFormatException.
        BigInteger viewId = new BigInteger(userid);

        BigInteger viewIdMasked =
                viewId.and(new BigInteger("7")); // viewIdMasked will be an int between 0 and 7

        int colorMask = viewIdMasked.intValue();

        return colorMask;
    }

    @Override
    protected void save(final String key) {
        // The profile goes through saveOnDevice and the feed through save, matching loadFromDevice
        // in getProfile and load in getUserFeed; the pairs must stay matched.
        if (key.equals(USER_PROFILE_KEY)) {
            mStorage.saveOnDevice(mProfile, USER_PROFILE_KEY);
        }

        if (key.equals(USER_FEED_KEY)) {
            mStorage.save(userFeed, USER_FEED_KEY);
        }
    }

    @Override
    public void clear() { // clear the login sharedPreferences
        // Wipes every key in "LoginData", which covers all users' flags, tokens and profiles, not
        // only the current user's.
        SharedPreferences settings = AppHelper.getInstance().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.clear();
        editor.commit();
    }

    public void logoutUser() {
        // Does nothing unless isLoggedIn, which also guarantees mProfile is set when
        // getLoggedInUsername is called below.
        if (isLoggedIn()) {
            AppHelper.postAdController.setAutoSavedDraft(null);
            AppHelper.postAdController.clearAutosavedDraft();

            Context context = AppHelper.getInstance();
            SharedPreferences settings = context.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // Set logged in variables to false
            final String username = mProfile.getLoggedInUsername();
            // The username is read before mProfile is cleared further down, because every per-user
            // key removed here ends with it.
            editor.putBoolean("IsLoggedIn", false);
            editor.putBoolean("IsLoggedInFacebook_Account",false);
            // The password is stored only when the authentication API is not supported (see
            // loginUser), so it is removed only in that case.
            if (!ClassifiedsApiConstants.getInstance().supportsUserAuthenticationAPI) {
                editor.remove ("LoggedInPassword");
            }

            // Remove user associated info
            editor.remove("UserDigest" + username);

            editor.remove("userId" + username);

            editor.remove("userToken" + username);

            editor.remove("userProfile" + username);
            editor.remove("loginTimeStamp" +username);
            editor.commit();


            // Clear the stored email from the post preferences
            PrefixPreferences postSettings = PrefixPreferences.getSharedPreferences(context, "Post", Context.MODE_PRIVATE);
            PrefixPreferences.Editor postEditor = postSettings.edit();
            postEditor.remove("StepFiveAttributeEmail");
            postEditor.commit();

            PrefixPreferences myAdsSettings = PrefixPreferences.getSharedPreferences(context, "Post", Context.MODE_PRIVATE);
            PrefixPreferences.Editor myAdsEditor = myAdsSettings.edit();
            myAdsEditor.remove("StepFiveAttributeEmail");
            myAdsEditor.commit();

            // Cleared before save so the save call below gets the null profile and this field no
            // longer returns the old user.
            mProfile = null;

            // Clear Drafts(Sold/Deleted Ads)
            AppHelper.postAdController.setDrafts(null);

            save(USER_PROFILE_KEY);
        }
    }


    /**
     * Writes an empty token instead of removing the key; mProfile must not be null here.
     */
    public void resetUserToken() {
        SharedPreferences settings = AppHelper.getInstance().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("userToken" + mProfile.getLoggedInUsername(), "");

        editor.commit();
    }

    /**
     * Does nothing when userAuth is null. Otherwise records the login in "LoginData", builds the
     * profile from userAuth, hands its auth to NetworkConfig and saves the profile.
     */
    private void loginUser(String username, String password, final UserAuthentication userAuth, boolean isLoggedWhitFacebook) {
        if (userAuth != null){

            // The credentials are copied into userAuth before the UserProfile is built from it
            // below, so the profile carries them.
            userAuth.userPasswordLogin = password;
            userAuth.userNameLogin = username;
            userAuth.email = username;

            Context context = AppHelper.getInstance();
            SharedPreferences settings = context.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // Set logged in variables to true
            editor.putBoolean("IsLoggedIn", true);
            editor.putString("LoggedInAsUser", username);
            // Stored per username; logoutUser removes it with the same suffix.
            editor.putLong("loginTimeStamp" + username, System.currentTimeMillis());

            UserProfile profile = new UserProfile(userAuth);
            mProfile = profile;
            editor.putString("userProfile" + username, profile.toJsonString());

            if (ClassifiedsApiConstants.getInstance().supportsUserAuthenticationAPI) {
                // The stored "userId" key holds either the server user id or the email, depending
                // on the configured authentication method.
                switch (ClassifiedsApiConstants.getInstance().userAuthenticationMethod) {
                    case UserId:
                        editor.putString("userId" + username, userAuth.userId);
                        break;
                    case Email:
                        editor.putString("userId" + username, userAuth.email);
                        break;
                    default:
                        // Assert.fail throws AssertionFailedError, so any other method aborts the
                        // login here.
                        Assert.fail("supportsUserAuthenticationAPI enabled without userAuthenticationMethod");
                        break;
                }
                // The token is written through a separate editor and committed at once, before
                // this editor's commit.
                setLoggedInUserToken(username, userAuth.token);
            }else {
                editor.putString("LoggedInPassword", password);
            }

            editor.putBoolean("IsLoggedInFacebook_Account",isLoggedWhitFacebook);

            editor.remove("UserDigest" + username);

            editor.commit();

            // Later requests use this profile's auth once it is set here.
            NetworkConfig.getInstance().setAuthenticatedUser(profile.getUserAuth());

            // Clear Drafts(Sold/Deleted Ads)
            AppHelper.postAdController.setDrafts(null);

            save(USER_PROFILE_KEY);
        }
    }

    public void setLoggedInUserToken(String userName, final String token) {
        SharedPreferences settings = AppHelper.getInstance().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The key ends in the username, so tokens of different users do not overwrite each other.
        editor.putString("userToken" + userName, token);

        editor.commit();
    }

    public boolean isLoggedInFacebook() {
        SharedPreferences settings = AppHelper.getInstance().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        return (settings.getBoolean("IsLoggedInFacebook_Account", false));
    }

    // GETTERS AND SETTERS //

    public UserProfile getProfile() {
        // Lazy load: when a stored profile is found, its auth is also pushed to NetworkConfig, as
        // loginUser does on a fresh login.
        if (mProfile == null) {
            mProfile = mStorage.loadFromDevice(USER_PROFILE_KEY, UserProfile.class);
            if (mProfile != null) {
                NetworkConfig.getInstance().setAuthenticatedUser(mProfile.getUserAuth());
            }
        }
        return mProfile;
    }

    public void setProfile(final UserProfile newProfile) {
        // Keeps the current auth on the new profile so a profile fetched from the server does not
        // drop the login token.
        if (mProfile != null) {
            newProfile.setUserAuth(mProfile.getUserAuth());
        }
        mProfile = newProfile;
        save(USER_PROFILE_KEY);
    }

    public boolean isLoggedIn() {
        SharedPreferences settings = AppHelper.getInstance().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        // Both a loaded profile and the "IsLoggedIn" flag are required; either one alone counts as
        // logged out.
        return ((getProfile() != null) && settings.getBoolean("IsLoggedIn", false));
    }

    // User Api Calls  //

    public interface LoginStatusCallBack {
        /**
         * Called once per LoginStep as the chain moves forward.
         */
        void onStepSucces(LoginStep step);
        /**
         * Gets the failed request and this controller as its NetworkCallback.
         */
        void onError(ErrorStep step, ClassifiedsApi api, NetworkCallback networkCallback);
    }

    /**
     * Starts the login chain; the credentials and callback are kept in fields because the later
     * steps run in onSuccess.
     */
    public void backgroundLogin(String username, String password, String rel, final LoginStatusCallBack callback) {
        tmpCallback = callback;
        UserAuthenticationRequest request;
        tmpUsername = username;
        tmpPassword = password;

        request = new UserAuthenticationRequest(username, password, rel);
        request.sendMessage(this);

    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        if (api instanceof UserAuthenticationRequest) {
            tmpinfo = ((UserAuthenticationRequest) api).getResult();
            // The login counts as a social login only when the request was sent with rel
            // "FACEBOOK".
            boolean tmpIsFacebook = ((UserAuthenticationRequest) api).getRel().equals("FACEBOOK");
            loginUser(tmpUsername, tmpPassword, tmpinfo,tmpIsFacebook);

            if (tmpCallback != null) {
                tmpCallback.onStepSucces(LoginStep.AUTH_DONE);
            }

            // The next step fetches the profile for the user id returned by authentication.
            UserInformationRequest request = new UserInformationRequest(tmpinfo.userId);
            request.sendMessage(this);

        } else if (api instanceof UserInformationRequest) {
            UserProfile info = ((UserInformationRequest) api).getResult();
            // The fetched profile has no email or auth of its own, so both come from the
            // authentication result.
            info.setEmail(tmpinfo.email);
            info.setUserAuth(tmpinfo);
            setProfile(info);
            if (tmpCallback != null) {
                tmpCallback.onStepSucces(LoginStep.PROFILE_DONE);
            }

            GetUserFeedsRequest userFeeds = new GetUserFeedsRequest();
            userFeeds.sendMessage(this);

        } else if (api instanceof GetUserFeedsRequest) {

            GetUserFeedResponse.FeedList feedList = ((GetUserFeedsRequest) api).getResult();
            // Only the first feed is kept; with no feed the step is still reported and the chain
            // goes on.
            if (feedList != null && feedList.getFeed() != null && !feedList.getFeed().isEmpty()) {
                userFeed = feedList.getFeed().get(0);
                save(USER_FEED_KEY);

                // Loads the categories listed in the kept feed.
                AppHelper.categoriesController.loadCategoriesFeedList(userFeed.getCategoryIds());
            }
            if (tmpCallback != null) {
                tmpCallback.onStepSucces(LoginStep.USER_FEEDS);
            }


            // The following request is sent through followController with this controller as its
            // callback, so its reply returns to the GetFollowingRequest branch.
            AppHelper.followController.retrieveMyFollowings(this);

        } else if (api instanceof GetFollowingRequest) {

            AppHelper.followController.setFollowingUsers(((GetFollowingRequest) api).getResult());
            if (tmpCallback != null) {
                tmpCallback.onStepSucces(LoginStep.USER_FOLLOWING);
            }


            GetUserWatchlistRequest request = new GetUserWatchlistRequest(true);
            request.sendMessage(this);

        } else if (api instanceof GetUserWatchlistRequest) {

            GetUserWatchlistRequest response  = (GetUserWatchlistRequest) api;
            // A null ad list leaves the current watchlist unchanged.
            if(response.getResult().getAdList() != null) {
                List<Ad> ads = response.getResult().getAdList();
                AppHelper.watchListController.setWatchlist(ads);
            }
            if (tmpCallback != null) {
                tmpCallback.onStepSucces(LoginStep.WATCHLIST_DONE);
            }

            // The credentials are dropped only after the last step, so a failure earlier in the
            // chain keeps them in these fields.
            tmpUsername = null;
            tmpPassword = null;

            // FINISH_STEP comes right after WATCHLIST_DONE, and the callback is then released so
            // later replies report nothing.
            if (tmpCallback != null) {
                tmpCallback.onStepSucces(LoginStep.FINISH_STEP);
                tmpCallback = null;
            }
            if(CoreConfigFlook.getInstance().MESSAGEBOX_ENABLED){
                AppHelper.messageboxController.login();
            }
        }

    }

    /**
     * Errors are sent to the callback with the step they belong to; requests of other types are
     * ignored here.
     */
    @Override
    public void onError(ClassifiedsApi<?> api) {
        if (api instanceof GetFollowingRequest) {
            // Following list is optional; continue the login flow with the watchlist
            GetUserWatchlistRequest request = new GetUserWatchlistRequest(true);
            request.sendMessage(this);
            return;
        }
        // With no callback, errors from the remaining steps are dropped and the chain stops.
        if (tmpCallback != null) {
            if (api instanceof UserAuthenticationRequest) {
                tmpCallback.onError(ErrorStep.AUTH_ERROR, api, this);
            } else if (api instanceof GetUserWatchlistRequest) {
                tmpCallback.onError(ErrorStep.WATCHLIST_ERROR, api, this);
            } else if (api instanceof UserInformationRequest) {
                tmpCallback.onError(ErrorStep.PROFILE_ERROR, api, this);
            }else if (api instanceof GetUserFeedsRequest) {
                tmpCallback.onError(ErrorStep.FEEDS_ERROR, api, this);
            }
        }

    }

    public boolean isUserFollowingProfile(String userID) {
        List<String> userList;
        Boolean result = false;
        // Uses getUserFeed so a feed stored by an earlier session is loaded when the field is
        // empty.
        Feed userFeed = getUserFeed();
        if( userFeed != null) {
            // Matching is exact against the feed's user id list; with no feed the result is false.
            userList = Arrays.asList(userFeed.getUserIds());
            result = userList.contains(userID);
        }
        return result;
    }

    // Load feedId
    public String getUserLoggedFeedId() {
        String feedId;

        // getUserFeed also fills the userFeed field, which the else branch reads.
        if (getUserFeed() == null) {
            Logger.info("estoy acá con null");
            feedId = null;
        } else {
            Logger.info("estoy acá con id");
            feedId = userFeed.getId();
        }
        return feedId;
    }

    /**
     * Stores one registry per notification feature; each call adds or updates the setting for one
     * notification mode.
     */
    public void updateNotificationsLocally(NotificationCategory.NotificationMode notificationMode, NotificationCategory.NotificationFeature notificationFeature, boolean pushEnabled) {
        String key = getNotificationRegistryKey(notificationFeature);
        UserNotificationRegistry userNotificationRegistry = mStorage.load(key, UserNotificationRegistry.class);

        if (userNotificationRegistry == null) {
            // A new registry is also tagged with its feature before the first save.
            userNotificationRegistry = new UserNotificationRegistry();
            userNotificationRegistry.addNotificationType(notificationMode, pushEnabled);
            userNotificationRegistry.setNotificationFeature(notificationFeature);
            mStorage.save(userNotificationRegistry,key);
        } else {

            //if this was already saved, update the stored value
            userNotificationRegistry.addNotificationType(notificationMode, pushEnabled);
            mStorage.save(userNotificationRegistry,key);
        }
    }

    private String getNotificationRegistryKey(NotificationCategory.NotificationFeature notificationFeature) {
        // The feature's value is used directly as the Storage key.
        return notificationFeature.getValue();
    }

    public UserNotificationRegistry loadNotificationRegistryState(NotificationCategory.NotificationFeature notificationFeature) {
        String key = getNotificationRegistryKey(notificationFeature);
        return mStorage.load(key, UserNotificationRegistry.class);
    }

    public boolean requiresCopy() {
        // Defaults to false when nothing was saved.
        Boolean sendCopy = mStorage.load(USER_REQUIRES_COPY, Boolean.class);
        if (sendCopy != null) {
            return sendCopy.booleanValue();
        } else {
            return false;
        }
    }

    public void saveSendCopy(boolean isChecked) {
        mStorage.save(isChecked, USER_REQUIRES_COPY);
    }

    public void setFirstUsage(){
        // Writes false only once; later calls find it stored and skip the save.
        boolean firstUse = isFirstUse();
        if(firstUse) {
            mStorage.save(false, FIRST_USE);
        }
    }

    public boolean isFirstUse(){
        // Defaults to true until setFirstUsage stores false.
        Boolean isFirstUse = mStorage.load(FIRST_USE, Boolean.class);
        if (isFirstUse != null){
            return isFirstUse.booleanValue();
        } else {
            return true;
        }
    }

    public boolean hasQBCredentials(){
        // True only when a profile with auth exists and both extraUserId and extraToken are
        // non-empty.
        if( getProfile() != null && getProfile().getUserAuth() != null ){
            if(!getProfile().getUserAuth().extraUserId.equals("")
                    && !getProfile().getUserAuth().extraToken.equals("")){
                return true;
            }
        }
                return false;
    }

    public Feed getUserFeed() {
        if(userFeed == null) {
           // Loads from Storage once; later calls return the field, which setUserFeed and the
           // login chain replace.
           userFeed = mStorage.load(USER_FEED_KEY, Feed.class);
        }
        return userFeed;
    }

    public void setUserFeed(Feed newUserFeed) {
        this.userFeed = newUserFeed;
        save(USER_FEED_KEY);
    }

    public String getDeletedAdId() {
        return deletedAdId;
    }

    public void setDeletedAdId(String deletedAdId) {
        this.deletedAdId = deletedAdId;
    }

    public boolean isNotifyInterestedBuyer() {
        return notifyInterestedBuyer;
    }

    public void setNotifyInterestedBuyer(boolean notifyInterestedBuyer) {
        this.notifyInterestedBuyer = notifyInterestedBuyer;
    }
}
