/*
 * Holds a rate-limit decision whose fields default to blocking; isAllowed is true only when action
 * equals ALLOW in any letter case.
 */
package com.network.manager.networking.model;

public class RateLimitInfo {

    public static final String BLOCK = "BLOCK";
    public static final String ALLOW = "ALLOW";

    public String action = BLOCK;
    public String message = "Default blocking action";
    public String value = "";

    public boolean isAllowed() {
        return ALLOW.equalsIgnoreCase(action);
    }

    public enum RateLimitEvent
    {
        PHONE_CALL,
        SMS;

        @Override
        public String toString() {
            // Both constants are handled, so the Unknown fallback is never returned; PHONE_CALL
            // prints as Phone Call.
            String ret = "Unknown";
            switch(this)
            {
                case PHONE_CALL:
                    ret = "Phone Call";
                    break;

                case SMS:
                    ret = "SMS";
                    break;
            }
            return ret;
        }

    }

}
