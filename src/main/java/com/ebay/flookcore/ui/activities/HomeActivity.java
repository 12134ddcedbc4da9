package com.ebay.flookcore.ui.activities;

/**
 * Top-level screen (no home button) that hosts the home tabs; the tab comes with the "tabIndex"
 * extra, which HomeTabsFragment reads from this activity's intent.
 */
public class HomeActivity extends BaseActivity {
}
