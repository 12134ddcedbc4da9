/*
 * Every method is static and forwards to the Log level it names. The message passes through
 * String.valueOf, so a null message is logged as the text null rather than handed to Log.
 */
package com.ebay.flookcore.core.logger;

import android.util.Log;

/**
 * App-wide logging front over android.util.Log; calls without a tag use {@link #DEFAULT_TAG}.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "Classifieds";

    private Logger() {
    }

    /**
     * Verbose has no overload without a tag.
     */
    public static void verb(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void info(String message) {
        info(DEFAULT_TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String message) {
        warn(DEFAULT_TAG, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String message) {
        error(DEFAULT_TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Passes the throwable on, so its stack trace is logged after the message.
     */
    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, String.valueOf(message), e);
    }
}
