/*
 * Shows the user's watchlist as a paged grid. Each load goes through the watchlist controller,
 * which reports back to this fragment as a NetworkCallback. onSuccess either replaces the grid for
 * page 0 or appends to it. Pull to refresh clears the adapter and reloads page 0 past the cache,
 * while the endless scroll listener asks for further pages. The progress bar, swipe layout and
 * empty view are switched between loading, content and empty states. The fragment registers as a
 * tag observer in onResume and removes itself in onPause.
 */
package com.ebay.flookcore.ui.fragments.myflook;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.adapters.WatchListGridViewAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.BaseTabsFragment;
import com.ebay.flookcore.ui.views.EndlessScrollListener;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AdList;
import com.network.manager.networking.request.GetUserWatchlistRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Watchlist fragment
 */
public class WatchListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, NetworkCallback, BaseTabsFragment.GoToTopListViewListener {

	private WatchListGridViewAdapter mAdapter;
	private GridView mGridView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ProgressBar mProgressBar;
	private LinearLayout mContentProgressAlert;
	private ViewGroup mEmpty;
	private Runnable mRemoveRunnable;
	private Handler mRemoveHandler;
	private int mCountAnimations;

	public static WatchListFragment getInstance() {
		return new WatchListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_watchlist_grid, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mContentProgressAlert = (LinearLayout) view.findViewById(R.id.content_alert_progress_message);
		mGridView = (GridView) view.findViewById(R.id.gridViewMyAds);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
		mEmpty = (ViewGroup) view.findViewById(R.id.empty);

		// The empty view starts hidden and is shown only once a response or a removal leaves
		// nothing to display.
		mEmpty.setVisibility(View.GONE);

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clearing first makes the old items vanish at once. setRefreshing(false) hides
				// the swipe spinner because the progress bar becomes the loading indicator, and
				// true skips the cache so the refresh fetches fresh data.
				mAdapter.clear();
				mSwipeRefreshLayout.setRefreshing(false);
				showInitialProgress();
				loadWatchList(true);
			}
		});

		mProgressBar.setVisibility(View.GONE);

		mAdapter = new WatchListGridViewAdapter(mGridView, getActivity());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		AbsListView.OnScrollListener endLessScrollListener = new EndlessScrollListener(0) {

			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				Logger.info("ITEMS COUNTS: " + totalItemsCount);
				// The alert appears only when the count is exactly 200, not above it; the bar
				// shows while the page numbered by the listener loads with the cache allowed.
				if (totalItemsCount == 200) {
					mContentProgressAlert.setVisibility(View.VISIBLE);
				}
				mProgressBar.setVisibility(View.VISIBLE);
				loadWatchList(page);
			}
		};
		mGridView.setOnScrollListener(endLessScrollListener);

		mGridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch unconsumed, so the grid still scrolls and
				// handles item clicks.
				return false;
			}
		});

		mAdapter.setOnRemoveAdWatchListListener(new WatchListGridViewAdapter.OnRemoveAdWatchListListener() {
			@Override
			public void onRemoveAdWatchListChanged(Ad ad) {
				// After a removal, an empty adapter switches the screen to the empty view, the
				// same state an empty response produces.
				if (mAdapter.isEmpty())  {
					mSwipeRefreshLayout.setVisibility(View.GONE);
					mEmpty.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void cancelRemove(int position) {
				if (mRemoveHandler != null) {
					mRemoveHandler.removeCallbacks(mRemoveRunnable);
				}
			}

		});

		showInitialProgress();
		loadWatchList(); // Load watchlist
	}

	@Override
	public void onResume() {
		super.onResume();
		// Observing under TAG and resuming that tag's network lets callbacks for this fragment
		// reach it; onPause removes the observer and pauses the network.
		AppHelper.getInstance().getGeneralNetworkManager()
				.addTagObserver(TAG, this);

		AppHelper.getInstance().getGeneralNetworkManager()
				.resumeNetwork(TAG, true, true, null);

		// onItemClick disables the grid before opening a detail screen, so re-enabling it here
		// allows taps again after returning.
		mGridView.setEnabled(true);

		AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.WATCHLIST);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppHelper.getInstance().getGeneralNetworkManager()
				.removeTagObserver(this);
		AppHelper.getInstance().getGeneralNetworkManager()
				.pauseNetwork(TAG);
	}

	/**
	 * Load WatchList by default with cache
	 */
	private void loadWatchList() {
		loadWatchList(false);
	}

	/**
	 * Load WatchList
	 * @param skipCache
	 */
	private void loadWatchList(boolean skipCache) {
		loadWatchList(0, skipCache);
	}

	/**
	 * Load WatchList
	 * @param pageNumber
	 * @param skipCache
	 */
	private void loadWatchList(int pageNumber, boolean skipCache) {
		// Every overload ends here: for example, loadWatchList() becomes page 0 with the cache,
		// and a pull to refresh becomes page 0 without it.
		AppHelper.watchListController.sendGetUserWatchlist(pageNumber, this, skipCache);
	}

	/**
	 * Load WatchList by default with cache
	 * @param pageNumber
	 */
	private void loadWatchList(int pageNumber) {
		loadWatchList(pageNumber, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		// Disabling the grid keeps a second tap from opening another detail screen before onResume
		// enables it again.
		mGridView.setEnabled(false);
		AppHelper.screenManager.showItemDetail(getActivity(), mAdapter.getItem(position), 0, false, "");
	}

	@Override
	public void onSuccess(ClassifiedsApi api) {
		// Only watchlist responses are handled. Their result is an AdList.
		if (api instanceof GetUserWatchlistRequest) {
			GetUserWatchlistRequest response = ((GetUserWatchlistRequest) api);
			if(response.getResult().getAdList() != null){
				// A first page replaces the items shown. A page loaded by scrolling is added
				// to them.
				if ("0".equals(response.httpURLParameters.get("page"))) {
					mAdapter.clear();
				}
				List<Ad> ads = response.getResult().getAdList();
				// refreshView appends to the adapter, so the list built below holds earlier pages
				// too; after page 2 it holds pages 0 through 2.
				refreshView(ads);
				// The controller keeps every ad shown, not only the latest page.
				List<Ad> shown = new ArrayList<Ad>();
				for (int i = 0; i < mAdapter.getCount(); i++) {
					shown.add(mAdapter.getItem(i));
				}
				AppHelper.watchListController.setWatchlist(shown);
				mEmpty.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				// refreshView already shows the empty view for an empty list, but the two lines
				// above undo it. This check restores the empty state when no ads are shown.
				if(mAdapter.isEmpty()){
					mSwipeRefreshLayout.setVisibility(View.GONE);
					mEmpty.setVisibility(View.VISIBLE);
				}
			} else {
				// A null ad list is handled like an empty one, with the empty view replacing the
				// grid.
				mSwipeRefreshLayout.setVisibility(View.GONE);
				mEmpty.setVisibility(View.VISIBLE);
			}
			mProgressBar.setVisibility(View.GONE);
			mContentProgressAlert.setVisibility(View.GONE);
		}
	}

	private void refreshView(List<Ad> ads){
		// An empty page switches to the empty view here; onSuccess then shows the grid again
		// unless the adapter as a whole is empty.
		if(!ads.isEmpty()){
			for (Ad ad : ads) {
				mAdapter.add(ad);
			}
			mEmpty.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		} else {
			mSwipeRefreshLayout.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onError(ClassifiedsApi api) {
		// The progress bar is reset and the swipe layout shown again so a refresh is possible.
		mProgressBar.setVisibility(View.GONE);
		mSwipeRefreshLayout.setVisibility(View.VISIBLE);
	}

	private void showInitialProgress(){
		// Hides the grid while a first load or a refresh runs, leaving only the progress bar
		// visible.
		mProgressBar.setVisibility(View.VISIBLE);
		mSwipeRefreshLayout.setVisibility(View.GONE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each change of the visibility hint, to visible or hidden, starts another page-0 load
		// with the cache allowed.
		loadWatchList();
	}

	@Override
	public void goToTopView() {
		mGridView.smoothScrollToPosition(0);
	}
}
