/*
 * Turns an incoming deep-link Uri into app navigation through one shared instance. handleDeepLink
 * stores the calling activity and maps the Uri host to a FUNCTIONALITY case. It then either
 * navigates at once or sends a network request tagged with TAG. The constructor registers the
 * instance as the observer for that tag, so replies come back through onSuccess or onError, which
 * finish the navigation from the stored origin and, for an ad failure, adId. handleDeepLink must
 * therefore run before any reply is handled, and a later call replaces the activity those
 * callbacks navigate from.
 */
package com.ebay.flookcore.ui.flow;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.fragments.feeds.HomeTabsFragment;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.ReadAdRequest;
import com.network.manager.networking.request.UserInformationRequest;

/**
 * DeepLinkManager class handles requests from deeplink scheme.
 */
public class DeepLinkManager implements NetworkCallback{

    /**
     * Both requests sent here are tagged with this value, and the instance observes network
     * results under it, so the two uses must match.
     */
    private static final String TAG = "DeepLinkManager";


    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static DeepLinkManager instance;
    /**
     * Activity from the latest handleDeepLink call; the network callbacks navigate from it, so it
     * is null until a link has been handled.
     */
    private FragmentActivity origin;
    private Context context;
    private String userId;
    /**
     * Id of the last ad requested; onError uses it to open the ad by id when the ReadAdRequest
     * fails.
     */
    private String adId;

    private FUNCTIONALITY functionality;

    /**
     * Host names that getFunctionalityFromPath matches ignoring case; the first three come from
     * string resources, and USER_STRING is fixed in the constructor.
     */
    private String VIEW_AD_STRING;
    private String POST_AD_STRING;
    private String EXPLORE_STRING;
    private String USER_STRING;


    /**
     * Actions to associate with the scheme
     */
    private enum FUNCTIONALITY {
        DEFAULT,
        VIEW_AD,
        POST_AD,
        EXPLORE,
        USER
    }


    private DeepLinkManager(Context context) {
        this.context = context;
        // Registers this instance as the observer for TAG before any request can be sent, so the
        // replies to ReadAdRequest and UserInformationRequest reach onSuccess or onError.
        resumeNetwork(this);
        VIEW_AD_STRING = this.context.getString(R.string.app_scheme_view_ad);
        POST_AD_STRING = this.context.getString(R.string.app_scheme_post_ad);
        EXPLORE_STRING = this.context.getString(R.string.app_scheme_explore);
        USER_STRING = "user";
    }


    /**
     * Get the only instance of DeepLinkManager.
     *
     * @param context Context used to create the instance on first call.
     * @return The only instance.
     */
    public static DeepLinkManager getInstance(Context context) {
        // Only the context from the first call is used; once the instance exists, later arguments
        // are ignored.
        if (instance == null) {
            instance = new DeepLinkManager(context);
        }

        return instance;
    }


    private void resumeNetwork(NetworkCallback receiver) {
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, receiver);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);
    }


    private void pauseNetwork(NetworkCallback receiver) {
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(receiver);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
    }


    /**
     * Definition of all scheme actions.
     *
     * @param origin FragmentActivity.
     * @param data   Data from deeplink scheme.
     */
    public void handleDeepLink(FragmentActivity origin, Uri data) {

        this.origin = origin;


        // A null Uri does nothing at all, not even UTM tracking.
        if (data != null) {
            // On first use, the Splash Screen is shown instead
            if (AppHelper.userController.isFirstUse()) {
                // On first use the link's action is skipped here; the UTM tracking below still
                // runs.
                AppHelper.screenManager.showSplashScreen(origin);
            }
            // Otherwise the desired functionality is executed
            else if (data != null) {

                // The host selects the action and the first path segment is its argument. For
                // example, <scheme>://user/123 gives host "user" and parameter "123". A Uri without
                // a host maps to DEFAULT.
                String path = data.getHost();
                String parameter = null;

                // Assigned before the segment check, so the switch always has a case even when the
                // Uri has no path.
                functionality = getFunctionalityFromPath(path);
                if (data.getPathSegments() != null && !data.getPathSegments().isEmpty()) {
                    parameter = data.getPathSegments().get(0);
                    // Logging happens only when a path segment is present.
                    Logger.info(TAG, "Path:" + path + " Functionality:" + functionality + " Parameter:" + parameter);
                }

                switch (functionality) {
                    case VIEW_AD: {
                        // A view-ad link without an id has nothing to load, so it falls back to
                        // the feed.
                        if (parameter != null) {
                            viewAdFunctionality(parameter);
                        } else {
                            defaultNavigation(origin);
                        }
                        break;
                    }
                    case POST_AD: {
                        postAdNavigation();
                        break;
                    }
                    case EXPLORE: {
                        exploreNavigation(parameter);
                        break;
                    }
                    case USER: {
                        if (parameter != null) {
                            // /user/121212121212/

                            if (parameter.matches("[0-9]+")) {
                                checkIfUserIsValid(parameter);
                            } else {
                                defaultNavigation(origin);
                            }
                        } else {
                            defaultNavigation(origin);
                        }
                        break;
                    }
                    default: {
                        defaultNavigation(origin);
                        break;
                    }
                }
            } else {
                defaultNavigation(origin);
            }

            // Runs for every non-null Uri, both on first use and after any navigation or request
            // has started.
            AnalyticsTracker.getInstance().trackUTM(data);
        }
    }


    private void viewAdFunctionality(String parameter) {
        // Stored before the request is sent so the error fallback can still open the ad by its id.
        adId = parameter;
        new ReadAdRequest(parameter).setTag(TAG).sendMessage();
    }


    /**
     * Compares the host ignoring case, so "USER" and "user" both give USER; a null or unknown host
     * gives DEFAULT.
     */
    private FUNCTIONALITY getFunctionalityFromPath(String path) {

        if (path == null) {
            return FUNCTIONALITY.DEFAULT;
        } else if (path.equalsIgnoreCase(VIEW_AD_STRING)) {
            return FUNCTIONALITY.VIEW_AD;
        } else if (path.equalsIgnoreCase(POST_AD_STRING)) {
            return FUNCTIONALITY.POST_AD;
        } else if (path.equalsIgnoreCase(EXPLORE_STRING)) {
            return FUNCTIONALITY.EXPLORE;
        } else if (path.equalsIgnoreCase(USER_STRING)) {
            return FUNCTIONALITY.USER;
        } else {
            return FUNCTIONALITY.DEFAULT;
        }

    }

    /**
     * Navigation to the default screen.
     *
     * @param origin FragmentActivity
     */
    public void defaultNavigation(FragmentActivity origin) {
        AppHelper.screenManager.showMyFeedsScreen(origin, HomeTabsFragment.HOME_TAB_INDEX.MY_FEED);
    }


    /**
     * Navigation to view ad screen.
     *
     * @param adResponse Ad
     */
    private void viewAdNavigation(Ad adResponse) {
        AppHelper.screenManager.showItemDetail(origin, adResponse, 0, false, "", true);
    }


    /**
     * Navigation to view ad screen.
     */
    private void viewAdNavigation() {
        AppHelper.screenManager.showItemDetail(origin, adId, "", false, "", true);
    }


    /**
     * Navigation to post ad screen.
     */
    private void postAdNavigation() {
        AppHelper.screenManager.showPostAdScreen(origin, true);
    }


    /**
     * Navigate to the main feed.
     *
     * @param parameter Optional tab name (recent or nearby).
     */
    private void exploreNavigation(String parameter) {
        // Missing or unknown tab names keep MY_FEED; names are compared, ignoring case, with
        // string resources read from origin.
        HomeTabsFragment.HOME_TAB_INDEX tabDestination = HomeTabsFragment.HOME_TAB_INDEX.MY_FEED;

        if (parameter != null) {
            if (parameter.equalsIgnoreCase(origin.getString(R.string.app_scheme_recent))) {
                tabDestination = HomeTabsFragment.HOME_TAB_INDEX.RECENT;
            } else if (parameter.equalsIgnoreCase(origin.getString(R.string.app_scheme_nearby))) {
                tabDestination = HomeTabsFragment.HOME_TAB_INDEX.NEARBY;
            }
        }
        AppHelper.screenManager.showMyFeedsScreen(origin, tabDestination);
    }


    private void checkIfUserIsValid(String parameter) {
        userId = parameter;
        // The reply arrives in onSuccess, which opens the profile, or in onError, which may fall
        // back to the feed.
        new UserInformationRequest(parameter).setTag(TAG).sendMessage();
    }


    private void showUserProfile(UserProfile response) {
        // Opens the item detail screen with no ad and with the user id taken from the response
        // rather than from the link.
        AppHelper.screenManager.showItemDetail(origin, null, response.getUserId(), false, "", true);
    }


    @Override
    public void onSuccess(ClassifiedsApi<?> response) {
        // Both request types share TAG and arrive here, so this dispatches on the request type;
        // any other type is ignored.
        if (response instanceof ReadAdRequest) {
            viewAdNavigation(((ReadAdRequest) response).getResult());
        } else if (response instanceof UserInformationRequest) {
            showUserProfile(((UserInformationRequest) response).getResult());
        }
    }


    @Override
    public void onError(ClassifiedsApi<?> response) {
        if (response instanceof ReadAdRequest) {
            // A failed ad read still opens the item screen with the stored adId rather than going
            // to the feed.
            viewAdNavigation();
        } else if (response instanceof UserInformationRequest && !response.isInterrupted()) {
            defaultNavigation(origin);
        }
    }


}
