/*
 * Groups two enums naming notification settings, the delivery mode and the kind of event, each
 * constant carrying a string equal to its own name. Each enum offers a reverse lookup that scans
 * values() for an exact match.
 */
package com.network.manager.networking.model;

public class NotificationCategory {

    public enum NotificationMode {
        EMAIL("EMAIL"), PUSH("PUSH");

        NotificationMode(String type) {
            this.value = type;
        };

        private String value;

        public String getValue() {
            return this.value;
        }

        /**
         * Matching is case-sensitive and exact: "PUSH" gives PUSH, while "push", null or any
         * unknown string gives null.
         */
        public static NotificationMode getNotificationTypeByValue(String stringvalue) {
            for (NotificationMode type : values())
                if (type.getValue().equals(stringvalue))
                    return type;
            return null;
        }
    }

    public enum NotificationFeature {
        NEW_MESSAGE("NEW_MESSAGE"), NEW_FOLLOWER("NEW_FOLLOWER"), POSTED_AD_EXPIRING_SOON(
                "POSTED_AD_EXPIRING_SOON"), WATCHLIST_ITEM_EXPIRING_SOON(
                "WATCHLIST_ITEM_EXPIRING_SOON"), NEW_ITEM_MATCH_SAVED_ALERT(
                "NEW_ITEM_MATCH_SAVED_ALERT"), FACEBOOK_FRIEND_JOINED("FACEBOOK_FRIEND_JOINED");

        NotificationFeature(String type) {
            this.value = type;
        };

        private String value;

        public String getValue() {
            return this.value;
        }

        /**
         * Same linear, case-sensitive scan as the mode lookup; callers must handle null for
         * unknown values.
         */
        public static NotificationFeature getNotificationFeatureTypeByValue(String stringvalue) {
            for (NotificationFeature type : values()) {
                if (type.getValue().equals(stringvalue)) {
                    return type;
                }
            }

            return null;
        }
    }
}
