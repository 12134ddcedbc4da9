package com.ebay.flookcore.ui.activities;

/**
 * Hosts the full-screen picture viewer (CustomImageViewFragment, which hides the action bar).
 */
public class CustomImageViewActivity extends BaseActivity {
}
