/*
 * Hosts the welcome screen and requests it only when there is no saved state, so a recreated
 * activity does not request it a second time.
 */
package com.ebay.flookcore.ui.activities;

import android.os.Bundle;

import com.ebay.flookcore.app.AppHelper;

public class WelcomeActivity  extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the welcome screen on the first creation
        if (savedInstanceState == null) {
            AppHelper.screenManager.showWelcomeScreen(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
