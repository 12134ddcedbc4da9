package com.ebay.flookcore.ui.fragments;

public class MainFragment extends BaseFragment {
}
