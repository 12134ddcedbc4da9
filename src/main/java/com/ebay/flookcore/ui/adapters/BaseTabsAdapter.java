package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pager adapter of the tab screens: one page per title. A state adapter, so pages reported as
 * POSITION_NONE are built again through getItem, and instantiateItem returns an existing page
 * without needing its container.
 */
public abstract class BaseTabsAdapter extends FragmentStatePagerAdapter {

    protected final Context mContext;
    private String[] mPageTitles = new String[0];

    public BaseTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    public void setPageTitles(String[] pageTitles) {
        mPageTitles = pageTitles != null ? pageTitles : new String[0];
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPageTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitles[position];
    }
}
