package com.ebay.flookcore.ui.flow;

/**
 * One parent screen of a generated back stack: the activity to start and the fragment it shows
 * (passed under the "fragment" extra).
 */
public class StackParent {

    private Class<?> activity;
    private Class<?> fragment;

    public Class<?> getActivity() {
        return activity;
    }

    public void setActivity(Class<?> activity) {
        this.activity = activity;
    }

    public Class<?> getFragment() {
        return fragment;
    }

    public void setFragment(Class<?> fragment) {
        this.fragment = fragment;
    }
}
