package com.ebay.flookcore.ui.views;

import android.widget.AbsListView;

/**
 * Scroll listener for paged lists: when the user scrolls to within visibleThreshold items of the
 * end of what is loaded, onLoadMore asks for the next page (the first page is 0). A page is asked
 * once; the next request waits until the list has grown.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int mVisibleThreshold;
    private int mCurrentPage;
    private int mPreviousTotalItemCount;
    private boolean mLoading;

    public EndlessScrollListener(int visibleThreshold) {
        clear(visibleThreshold);
    }

    /**
     * Starts over from page 0 with the given threshold, e.g. after the list was emptied.
     */
    public void clear(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
        mCurrentPage = 0;
        mPreviousTotalItemCount = 0;
        mLoading = false;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
        }
        if (!mLoading && totalItemCount > 0 && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
            mLoading = true;
            mPreviousTotalItemCount = totalItemCount;
            mCurrentPage++;
            onLoadMore(mCurrentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
