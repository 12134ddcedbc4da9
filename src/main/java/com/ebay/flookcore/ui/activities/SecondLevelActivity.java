/*
 * Sets the home-button flag before the base onCreate reads state, then fixes orientation so the
 * sensor doesn't rotate screens.
 */
package com.ebay.flookcore.ui.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class SecondLevelActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mShowHomeButtonActionBar = true;
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }
}
