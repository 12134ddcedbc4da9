/*
 * Shows the terms of use in a WebView. onCreateView inflates the layout, onViewCreated finds the
 * WebView and loads a bundled HTML page, and onResume sets the action bar title.
 */
package com.ebay.flookcore.ui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.fragments.BaseFragment;

public class TermsOfUseFragment extends BaseFragment {

    private WebView mTermsOfUse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_terms_use);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_of_use_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTermsOfUse = (WebView) view.findViewById(R.id.terms_of_use);
        mTermsOfUse.loadUrl("file:///android_asset/flook_terms_of_use.html");
    }
}
