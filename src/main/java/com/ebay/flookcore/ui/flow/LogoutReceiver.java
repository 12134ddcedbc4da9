package com.ebay.flookcore.ui.flow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ebay.flookcore.ui.activities.WelcomeActivity;

/**
 * This <code>Broadcast Receiver</code> enables <code>Activities</code> to close themselves. <br>
 * On receiving a broadcast, the Activity passed at construction is finished,
 * unless it is the <code>WelcomeActivity</code>.
 */
public class LogoutReceiver extends BroadcastReceiver {

    /**
     * The Action name for the Broadcast Intent Filter.
     */
    public static final String ACTION_LOGOUT =
            "com.ebay.flookcore.ACTION_LOGOUT";

    /**
     * The Activity to finish.
     */
    private Activity mActivity;

    /**
     * Initialize a new LogoutReceiver to end the Activity passed.
     * 
     * @param activity
     *            to be ended.
     */
    public LogoutReceiver(Activity activity) {
        // A null activity makes every broadcast a no-op.
        mActivity = activity;
    }

    /*
     * Finishes mActivity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // WelcomeActivity is never finished. The reference is cleared after finishing, so later
        // broadcasts do nothing.
        if (mActivity != null && !(mActivity instanceof WelcomeActivity)) {
            mActivity.finish();
            mActivity = null;
        }
    }

}
