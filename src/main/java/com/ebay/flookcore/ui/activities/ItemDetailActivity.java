package com.ebay.flookcore.ui.activities;

/**
 * Hosts an ad's detail: ItemDetailContainerFragment, or ItemDetailDataScrollFragment for an ad of
 * the logged-in user.
 */
public class ItemDetailActivity extends SecondLevelActivity {
}
