package com.ebay.flookcore.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ebay.flookcore.ui.flow.DeepLinkManager;

/**
 * Entry point of the app's scheme links: hands the intent's data to DeepLinkManager, which
 * navigates from this activity (also when its network answers arrive later).
 */
public class DeepLinkActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            DeepLinkManager.getInstance(getApplicationContext()).handleDeepLink(this, getIntent().getData());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        DeepLinkManager.getInstance(getApplicationContext()).handleDeepLink(this, intent.getData());
    }
}
