package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pager adapter of the tab screens: one page per title. A state adapter, so pages reported as
 * POSITION_NONE are built again through getItem, and instantiateItem returns an existing page
 * without needing its container. A screen that keeps its adapter while its view is made again hands
 * it a new pager, which builds its pages anew.
 */
public abstract class BaseTabsAdapter extends FragmentStatePagerAdapter {

    protected final Context mContext;
    private String[] mPageTitles = new String[0];
    /** The pager the pages were built for, and those pages by position. */
    private ViewGroup mPager;
    private final SparseArray<Object> mPages = new SparseArray<>();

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

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        if (mPager != null && mPager != container) {
            for (int i = mPages.size() - 1; i >= 0; i--) {
                destroyItem(container, mPages.keyAt(i), mPages.valueAt(i));
            }
        }
        mPager = container;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        mPages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }
}
