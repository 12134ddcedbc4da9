package com.ebay.flookcore.ui.fragments.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * The ad detail shown on its own (the logged-in user's ad, opened from My Ads with "fromMyAds"):
 * the same screen as ItemDetailDataFragment, which the container fragment otherwise scrolls,
 * here inside its own ScrollView.
 */
public class ItemDetailDataScrollFragment extends ItemDetailDataFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(super.onCreateView(inflater, scrollView, savedInstanceState));
        return scrollView;
    }
}
