package com.ebay.flookcore.ui.activities;

/**
 * Hosts AdPostedFragment, opened after posting or from the "posted" notification.
 */
public class AdPostedActivity extends SecondLevelActivity {
}
