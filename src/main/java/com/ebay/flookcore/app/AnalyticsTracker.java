/*
 * Turns tracking calls into lines in the app log through one shared instance that getInstance
 * creates lazily. Each enum maps its constants to the lowercase strings that appear in the log.
 * trackScreen, trackEvent and trackFacebookEvent each write one line under TAG, prefixed
 * "screen:", "event:" or "conversion:". trackUTM reads a deep link's query, picks out the campaign
 * parameters listed in UTM_PARAMS and writes them as one "campaign:" line. The instance holds no
 * state, so its methods can be called in any order.
 */
package com.ebay.flookcore.app;

import android.net.Uri;

import com.ebay.flookcore.core.logger.Logger;

/**
 * Records the app's screens and events (category, action, label, value) in the app log; no
 * outside analytics service is called.
 */
public class AnalyticsTracker {

    /**
     * Tag of every line this class logs, so all tracking output can be filtered together.
     */
    private static final String TAG = "AnalyticsTracker";
    /**
     * The order of this array sets the order of the pairs in the campaign line, whatever their
     * order in the link.
     */
    private static final String[] UTM_PARAMS = {"utm_source", "utm_medium", "utm_campaign", "utm_term", "utm_content"};
    /**
     * Set on the first getInstance call and reused after that.
     */
    private static AnalyticsTracker instance;

    /** Category of a tracked event. */
    public enum EventCategory {
        AD_GRID("ad_grid"),
        EDIT_AD_DETAILS("edit_ad_details"),
        LOGIN("login"),
        LOGIN_SIGN_UP("login_sign_up"),
        MY_CHATS("my_chats"),
        POST_AD_DETAILS("post_ad_details"),
        SELLER_PROFILE("seller_profile"),
        VIP("vip");

        /**
         * String written to the log in place of the constant's name; the other enums keep their
         * strings the same way.
         */
        private final String value;

        EventCategory(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Action of a tracked event; its value also serves as an event label. */
    public enum EventAction {
        ADD_IMAGE_ATTEMPT("add_image_attempt"),
        ADD_IMAGE_BEGIN("add_image_begin"),
        ADD_IMAGE_CANCEL("add_image_cancel"),
        ADD_IMAGE_FAIL("add_image_fail"),
        ADD_IMAGE_RETRY("add_image_retry"),
        ADD_IMAGE_SUCCESS("add_image_success"),
        ADD_VIDEO_ATTEMPT("add_video_attempt"),
        ADD_VIDEO_BEGIN("add_video_begin"),
        ADD_VIDEO_CANCEL("add_video_cancel"),
        ADD_VIDEO_FAIL("add_video_fail"),
        ADD_VIDEO_RETRY("add_video_retry"),
        ADD_VIDEO_SUCCESS("add_video_success"),
        DELETE_AD_SUCCESS("delete_ad_success"),
        DRAFT_AD_RESUME("draft_ad_resume"),
        DRAFT_AD_SAVE("draft_ad_save"),
        EDIT_AD_ATTEMPT("edit_ad_attempt"),
        EDIT_AD_CANCEL("edit_ad_cancel"),
        EDIT_AD_FAIL("edit_ad_fail"),
        EDIT_AD_SUCCESS("edit_ad_success"),
        FOLLOW_USER("follow_user"),
        INJECTED_AD_CLICK("injected_ad_click"),
        LOGIN_ATTEMPT("login_attempt"),
        LOGIN_BEGIN("login_begin"),
        LOGIN_CANCEL("login_cancel"),
        LOGIN_FAIL("login_fail"),
        LOGIN_SUCCESS("login_success"),
        MESSAGE_DELETE_BEGIN("message_delete_begin"),
        MESSAGE_DELETE_FAIL("message_delete_fail"),
        MESSAGE_DELETE_SUCCESS("message_delete_success"),
        POST_AD_ATTEMPT("post_ad_attempt"),
        POST_AD_BEGIN("post_ad_begin"),
        POST_AD_CANCEL("post_ad_cancel"),
        POST_AD_FAIL("post_ad_fail"),
        POST_AD_FREE_ATTEMPT("post_ad_free_attempt"),
        POST_AD_FREE_SUCCESS("post_ad_free_success"),
        POST_AD_SUCCESS("post_ad_success"),
        R2S_EMAIL_ATTEMPT("r2s_email_attempt"),
        R2S_EMAIL_BEGIN("r2s_email_begin"),
        R2S_EMAIL_CANCEL("r2s_email_cancel"),
        R2S_EMAIL_FAIL("r2s_email_fail"),
        R2S_EMAIL_SUCCESS("r2s_email_success"),
        R2S_PHONE_SUCCESS("r2s_phone_success"),
        RS2_PHONE_BEGIN("rs2_phone_begin"),
        UNFOLLOW_USER("unfollow_user"),
        USER_REGISTRATION_ATTEMPT("user_registration_attempt"),
        USER_REGISTRATION_BEGIN("user_registration_begin"),
        USER_REGISTRATION_CANCEL("user_registration_cancel"),
        USER_REGISTRATION_FAIL("user_registration_fail"),
        USER_REGISTRATION_SUCCESS("user_registration_success");

        private final String value;

        EventAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Screens tracked when shown. */
    public enum ScreenName {
        AD_CONVERSATION("ad_conversation"),
        EDIT_AD_DETAILS("edit_ad_details"),
        HOMEPAGE("homepage"),
        HOME_FEED("home_feed"),
        HOME_NEARBY("home_nearby"),
        HOME_SEARCH("home_search"),
        LOGIN_EMAIL("login_email"),
        LOGIN_FACEBOOK("login_facebook"),
        LOGIN_SIGN_UP_EMAIL("login_sign_up_email"),
        LOGIN_SIGN_UP_FACEBOOK("login_sign_up_facebook"),
        MESSAGE_CENTER("message_center"),
        MY_ADS_ADMIN("my_ads_admin"),
        MY_PROFILE("my_profile"),
        PASSWORD_FORGOTTEN("password_forgotten"),
        POST_AD_CATEGORY("post_ad_category"),
        POST_AD_DETAILS("post_ad_details"),
        POST_AD_LOCATION_BROWSE("post_ad_location_browse"),
        POST_AD_SUCCESS("post_ad_success"),
        R2S_EMAIL("r2s_email"),
        RESULTS_BROWSE_LIST("results_browse_list"),
        RESULTS_SEARCH_LIST("results_search_list"),
        RESULTS_SEARCH_NEARBY("results_search_nearby"),
        RESULTS_SEARCH_RECENT("results_search_recent"),
        RESULTS_SELLER("results_seller"),
        SEARCH_FILTER("search_filter"),
        SELLER_PROFILE("seller_profile"),
        VIP("vip"),
        WATCHLIST("watchlist");

        private final String value;

        ScreenName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Labels of login events that a screen forced on the user. */
    public enum Forced {
        FORCED_BEGIN_FROM_ITEM_DETAILS("forced_begin_from_item_details"),
        FORCED_BEGIN_FROM_MY_FLOOK("forced_begin_from_my_flook"),
        FORCED_BEGIN_FROM_POST_AD("forced_begin_from_post_ad"),
        FORCED_CANCEL_FROM_ITEM_DETAILS("forced_cancel_from_item_details"),
        FORCED_CANCEL_FROM_POST_AD("forced_cancel_from_post_ad"),
        FORCED_LOGIN_TO_POST("forced_login_to_post");

        private final String value;

        Forced(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Names of the Crittercism transactions of posting and editing ads. */
    public enum CrittericsmTags {
        DATA_EDIT_AD("data_edit_ad"),
        DATA_POST_AD("data_post_ad"),
        EDIT_AD("edit_ad"),
        IMAGE_POST_AD("image_post_ad"),
        POST_AD("post_ad"),
        VIDEO_POST_AD("video_post_ad");

        private final String value;

        CrittericsmTags(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The synchronized check stops two threads that call it first at the same time from each
     * creating an instance.
     */
    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void trackScreen(ScreenName screen) {
        // The screen must not be null, since getValue is called on it.
        Logger.info(TAG, "screen: " + screen.getValue());
    }

    public void trackEvent(EventCategory category, EventAction action, String label, long value) {
        // Category and action must not be null; a null label is printed as "null". For example,
        // LOGIN, LOGIN_SUCCESS, "forced_login_to_post", 1 logs "event:
        // login/login_success/forced_login_to_post/1".
        Logger.info(TAG, "event: " + category.getValue() + "/" + action.getValue() + "/" + label + "/" + value);
    }

    /** Conversion events (post, reply to seller), recorded apart from the screen events. */
    public void trackFacebookEvent(EventAction action) {
        // POST_AD_SUCCESS, for example, logs "conversion: post_ad_success".
        Logger.info(TAG, "conversion: " + action.getValue());
    }

    /** Records the campaign parameters (utm_*) that a deep link carries. */
    public void trackUTM(Uri data) {
        // Opaque URIs such as "mailto:" ones are not hierarchical, and Uri.getQueryParameter
        // throws on them, so they are skipped along with a null link.
        if (data == null || !data.isHierarchical()) {
            return;
        }
        StringBuilder campaign = new StringBuilder();
        for (String param : UTM_PARAMS) {
            // Uri.getQueryParameter returns the decoded first value of the parameter, or null when
            // it is absent. A parameter given with an empty value counts as present and is still
            // written.
            String value = data.getQueryParameter(param);
            if (value != null) {
                // Each pair ends with a space, and trim at logging time removes the last one. For
                // "?utm_source=fb&utm_campaign=spring" the line is "campaign: utm_source=fb
                // utm_campaign=spring".
                campaign.append(param).append('=').append(value).append(' ');
            }
        }
        // A link with none of the five parameters logs nothing.
        if (campaign.length() > 0) {
            Logger.info(TAG, "campaign: " + campaign.toString().trim());
        }
    }
}
