// Stand-in for the Apptentive SDK: its feedback prompts are not available here, so these calls show nothing.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;

public class Apptentive {

    /** No interaction is configured for any event, so none is shown. */
    public static boolean engage(Context context, String event) {
        return false;
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}
