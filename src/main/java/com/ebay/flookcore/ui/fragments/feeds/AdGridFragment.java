/*
 * Shows a grid of ads that loads page by page through a SearchStrategy rebuilt from the fragment
 * arguments, and lets the user star ads into a watch list. onViewCreated wires the views, adapter,
 * swipe refresh and endless scroll listener, then either redraws ads the adapter already holds or
 * starts a first load. Every load goes through loadAds, which starts a RequestAsyncTask that sends
 * the strategy's request tagged with the strategy's tag. Results come back through the
 * NetworkCallback methods onSuccess and onError, which clear the working flag, append ads and
 * switch between the grid, the empty view and the progress views. onResume registers this fragment
 * as the observer for that tag and onPause removes it, so mSearchStrategy must be set before
 * onResume runs.
 */
package com.ebay.flookcore.ui.fragments.feeds;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.app.utils.search.SearchMyFeedsStrategy;
import com.ebay.flookcore.app.utils.search.SearchNearbyStrategy;
import com.ebay.flookcore.app.utils.search.SearchRecentStrategy;
import com.ebay.flookcore.app.utils.search.SearchStrategy;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.adapters.AdsGridViewAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.BaseTabsFragment;
import com.ebay.flookcore.ui.fragments.StarAnimationTheater;
import com.ebay.flookcore.ui.views.EndlessScrollListener;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.NetworkUtils;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.SearchRequest;

import java.util.List;

import org.apache.http.util.TextUtils;

public class AdGridFragment extends BaseFragment implements AdapterView.OnItemClickListener, NetworkCallback,
        BaseTabsFragment.OnTabSelectedListener, BaseTabsFragment.GoToTopListViewListener {

    /**
     * Argument key holding the fully qualified class name of the strategy, because Jzer.from needs
     * a concrete Class to rebuild the strategy from the Bundle.
     */
    protected static final String STRATEGY_CLASS = "strategy_class";
    private static final String STRATEGY = "strategy";
    /**
     * Raw value passed to setMargins, which takes pixels, so it is not scaled by screen density.
     */
    private static final int PROGRESS_BAR_TOP_MARGIN_WHEN_TEXT_VISIBLE = 76;
    protected AdsGridViewAdapter mAdapter;
    protected GridView mGridView;
    protected FrameLayout mEmpty;
    protected SearchStrategy mSearchStrategy;
    /**
     * When true, the scroll listener stops asking for further pages, except on the 200-item
     * branch.
     */
    private boolean eof;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set to true when a load is dispatched and back to false when onSuccess or onError handles a
     * SearchRequest; customizeProgressBar reads it for strategies that have no custom progress
     * text.
     */
    private boolean working = false;
    private LinearLayout mContentProgressAlert;
    /**
     * Built with 10, the same value that clear(10) restores on pull-to-refresh.
     */
    final EndlessScrollListener mEndLessScrollListener = new EndlessScrollListener(10) {

        @Override
        public void onLoadMore(final int page, final int totalItemsCount) {
            // The match on 200 is exact. At 200 items the alert banner is shown and the page is
            // still requested, without checking eof. At 190 or 210 items the normal branch runs
            // instead.
            if (totalItemsCount == 200) {
                showAlertMaxGridItem(page);
            } else if (!eof) {
                loadAds(page, false);
            }
        }
    };
    private LinearLayout mProgressLayout;
    private TextViewFonted mProgressText;
    private ProgressBar mProgressBar;


    /**
     * Serialises the strategy into the arguments Bundle and records its class name, so
     * onViewCreated can rebuild it after the fragment is recreated. The strategy must not be null,
     * because getClass is called on it.
     */
    public static AdGridFragment getInstance(SearchStrategy strategy) {
        AdGridFragment fragment = new AdGridFragment();
        fragment.setArguments(Jzer.to(strategy));
        // This relies on setArguments having run first, so that getArguments returns the Bundle
        // from Jzer.to.
        fragment.getArguments().putString(STRATEGY_CLASS, strategy.getClass().getName());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ad_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On ClassNotFoundException only the stack trace is printed and mSearchStrategy stays
        // null. The null check before cancelAllRequestsForTag below is the only guard for that
        // case.
        try {
            String className = getArguments().getString(STRATEGY_CLASS);
            mSearchStrategy = (SearchStrategy) Jzer.from(getArguments(), Class.forName(className));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The empty container starts hidden; refreshView shows it when the adapter has no items.
        // Its content comes from getEmptyView, which subclasses can override.
        mEmpty = (FrameLayout) view.findViewById(R.id.empty);
        mEmpty.setVisibility(View.GONE);
        View empty = getEmptyView();
        mEmpty.addView(empty);

        mContentProgressAlert = (LinearLayout) view.findViewById(R.id.content_alert_progress_message);

        mGridView = (GridView) view.findViewById(R.id.gridViewMyAds);
        mProgressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
        mProgressText = (TextViewFonted) view.findViewById(R.id.progress_text);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        // Pull-to-refresh resets the scroll listener's paging, empties the adapter and hides the
        // swipe spinner at once in favour of the initial progress view. It then reloads page 0,
        // passing true for skipCache.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mEndLessScrollListener != null)
                    mEndLessScrollListener.clear(10);
                mAdapter.clear();
                mSwipeRefreshLayout.setRefreshing(false);
                showInitialProgress();
                loadAds(true);
            }
        });

        // getAdapter returns the existing adapter when this fragment instance already has one. Ads
        // loaded before the view was recreated are therefore kept, and the getCount check below
        // can avoid a network load.
        mAdapter = getAdapter();
        // The strategy also serves as the adapter's section generator.
        mAdapter.setSectionGenerator(mSearchStrategy);
        mGridView.invalidateViews();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(mEndLessScrollListener);

        // Every touch re-registers the grid and the tab header with the activity's action bar
        // auto-hide. Returning false leaves the event to the grid, so scrolling and item clicks
        // still work.
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isQuickRecallEnabled()) {
                    ((BaseActivity) getActivity()).enableActionBarAutoHide(mGridView, mEndLessScrollListener);
                    ((BaseActivity) getActivity()).registerHideableHeaderView(getActivity().findViewById(R.id.viwTabTitleHolder));
                }
                return false;
            }
        });

        // Checking a box under the limit plays a star animation toward the profile menu item, or
        // the search menu item if the profile item is absent. At the limit the box is unchecked
        // again without touching the controller, and a dialog is shown. Unchecking toggles the ad
        // and sends the remove request at once, with no animation.
        mAdapter.setOnWatchListListener(new AdsGridViewAdapter.OnWatchListListener() {
            @Override
            public void onWatchListChanged(final View view, final Ad ad, final boolean checked) {
                View target = getActivity().findViewById(R.id.profile_menu_item);
                if (target == null)
                    target = getActivity().findViewById(R.id.search_menu_item);

                if (checked) {
                    if (!AppHelper.watchListController.watchListMaxReached()) {
                        StarAnimationTheater.newInstance(target, view)
                                .setStarListener(
                                        new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                // The watch list change and add request happen when
                                                // the animation starts, not when it ends. The
                                                // checkbox view stays hidden while the star moves
                                                // and becomes visible again at the end, together
                                                // with the profile icon flash.
                                                AppHelper.watchListController.toggleAd(ad);
                                                AppHelper.watchListController.sendAddRequest(ad, AdGridFragment.this);
                                                Apptentive.engage(getActivity(), getResources().getString(R.string.apptentive_succesfully_added_watchlist));
                                                view.setVisibility(View.INVISIBLE);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                animateMyProfileIcon();
                                                view.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        }).show(getFragmentManager(), "");
                    } else {
                        ((CheckBox) view).setChecked(false);
                        showWatchListMaxDialog();
                    }
                } else {
                    AppHelper.watchListController.toggleAd(ad);
                    AppHelper.watchListController.sendRemoveRequest(ad, AdGridFragment.this);
                }
            }
        });

        // isQuickRecallEnabled is always true here, but subclasses may override it. When it is
        // true, the swipe spinner, grid and progress bar are offset by multiples of the action bar
        // height.
        if (isQuickRecallEnabled()) {
            setSwipeRefreshLayoutPadding();
            setGridViewPadding();
            setProgressBarPadding();
        }

        // Progress shows first. If the adapter already holds ads, refreshView(null) redraws them
        // and hides the progress. Otherwise any requests pending for this strategy's tag are
        // cancelled before page 0 is loaded.
        showInitialProgress();
        if (mAdapter.getCount() != 0) {
            refreshView(null);
        } else {
            if (mSearchStrategy != null)
                AppHelper.getInstance().getGeneralNetworkManager().cancelAllRequestsForTag(mSearchStrategy.getTag());
            loadAds();
        }

    }

    /**
     * For the recent, my-feeds and nearby strategies, this sets the progress text to that
     * strategy's message, adding the user's display name when it is not empty. With no profile, or
     * an empty name, the fetching_end_dots format is used instead. It sets only the text;
     * showInitialProgress decides whether the text is visible. For other strategies it does
     * something only while a load is running: it shows the bar and hides the text.
     */
    private void customizeProgressBar() {
        UserProfile userProfile = AppHelper.userController.getProfile();
        String displayName = "";
        if (userProfile != null) {
            displayName = userProfile.getDisplayName();
        }
        if (mSearchStrategy instanceof SearchRecentStrategy ||
                mSearchStrategy instanceof SearchMyFeedsStrategy ||
                mSearchStrategy instanceof SearchNearbyStrategy) {
            String customTextForProgress = "";
            if (mSearchStrategy instanceof SearchRecentStrategy) {
                customTextForProgress = getResources().getString(R.string.fetching_recent_ads_message);
            } else if (mSearchStrategy instanceof SearchMyFeedsStrategy)
                customTextForProgress = getResources().getString(R.string.fetching_latest_feeds_message);
            else if (mSearchStrategy instanceof SearchNearbyStrategy) {
                customTextForProgress = getResources().getString(R.string.fetching_nearby_ads_message);
            }
            if (!TextUtils.isEmpty(displayName)) {
                mProgressText.setText(String.format(getString(R.string.fetching_custom_message), customTextForProgress, displayName));
            } else
                mProgressText.setText(String.format(getString(R.string.fetching_end_dots), customTextForProgress));
        } else {
            if (working) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressText.setVisibility(View.GONE);
            }
        }
    }

    private void setSwipeRefreshLayoutPadding() {
        // The spinner moves from one action bar height to two. For example, a height of 56 gives
        // 56 to 112.
        mSwipeRefreshLayout.setProgressViewOffset(false, ((BaseActivity) getActivity()).getActionBarHeight(), (((BaseActivity) getActivity()).getActionBarHeight()) * 2);
    }

    private void setGridViewPadding() {
        int left = mGridView.getPaddingLeft();
        int right = mGridView.getPaddingRight();
        int bottom = mGridView.getPaddingBottom();

        // Only the top padding changes; left, right and bottom keep their current values.
        mGridView.setPadding(left, ((BaseActivity) getActivity()).getActionBarHeight() * 2, right, bottom);
    }

    private void setProgressBarPadding() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mProgressBar.getLayoutParams();
        // When the text is GONE, the top margin becomes twice the action bar height; when it is
        // VISIBLE, the margin is 76. When the text is INVISIBLE, the margins are set back
        // unchanged.
        if (mProgressText.getVisibility() == View.GONE)
            params.setMargins(params.leftMargin, ((BaseActivity) getActivity()).getActionBarHeight() * 2, params.rightMargin, params.bottomMargin);
        else if (mProgressText.getVisibility() == View.VISIBLE)
            params.setMargins(params.leftMargin, PROGRESS_BAR_TOP_MARGIN_WHEN_TEXT_VISIBLE, params.rightMargin, params.bottomMargin);
        // Setting the params again is what applies the changed margins.
        mProgressBar.setLayoutParams(params);
        mProgressBar.invalidate();
    }

    /**
     * Shows the alert banner and still requests the page. refreshView hides the banner once
     * results arrive.
     */
    private void showAlertMaxGridItem(final int page) {
        mContentProgressAlert.setVisibility(View.VISIBLE);
        loadAds(page, false);
    }

    /**
     * A hook that subclasses can override to supply a different adapter; here it reuses or creates
     * the adapter bound to the activity.
     */
    protected AdsGridViewAdapter getAdapter() {
        return mAdapter != null ? mAdapter : new AdsGridViewAdapter(getActivity());
    }

    /**
     * The positive button opens the My Flook screen. The negative button has an empty handler, so
     * it does nothing beyond closing the dialog.
     */
    private void showWatchListMaxDialog() {
        AppHelper.dialogManager.showDialog(getActivity(),
                getResources().getString(R.string.alert_dialog_watchlist_on_title),
                getResources().getString(R.string.alert_dialog_watchlist_on_message),
                getResources().getString(R.string.alert_dialog_watchlist_on_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppHelper.screenManager.showMyFlookScreen(getActivity());
                    }
                }, getResources().getString(R.string.alert_dialog_watchlist_on_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The progress text is rebuilt on every resume, so it follows the current profile's
        // display name.
        customizeProgressBar();
        // Registration here pairs with removeTagObserver in onPause; getTag is called on the
        // strategy, which must not be null.
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(mSearchStrategy.getTag(), this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(mSearchStrategy.getTag(), true, true, null);

        // Reloads page 0 when the post-ad controller asks for it.
        if (AppHelper.postAdController.isMustReload()) {
            loadAds();
        }

        // Re-enables the grid that onItemClick disables while the detail screen opens.
        mGridView.setEnabled(true);

        // Refreshes the follow layouts only when ads are already shown.
        if (mAdapter != null && mAdapter.getCount() != 0)
            mAdapter.updateFollowLayouts();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses this tag's network activity before unregistering the observer.
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(mSearchStrategy.getTag());
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
    }

    /**
     * Hides the keyboard and always starts again from page 0.
     */
    protected void loadAds(boolean skipCache) {
        AppHelper.screenManager.hideSoftKeyboard(getActivity());
        loadAds(0, skipCache);
    }

    protected void loadAds() {
        loadAds(false);
    }

    protected void loadAds(int page, boolean skipCache) {
        // Once the adapter reports maxReached, nothing is sent and working keeps its previous
        // value. Each allowed call starts a new task; its response arrives later through onSuccess
        // or onError.
        if (mAdapter == null || !mAdapter.maxReached()) {

            working = true;

            new RequestAsyncTask(page, skipCache).execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Disabled so repeated taps are blocked until the offline branch below or onResume enables
        // the grid again.
        mGridView.setEnabled(false);

        // Skip to the next position when the ad is covered by the seller info
        if (mAdapter.isAdCoveredBySellerInfo(i))
            i++;

        // When offline, a message is shown and the grid is enabled again at once, because no
        // screen opens.
        if (!NetworkUtils.networkAvailable(getActivity())) {
            AppHelper.dialogManager.showMessage(getActivity(), getString(R.string.title_network_error_dialog), getString(R.string.message_network_error_dialog), getString(R.string.OK));
            mGridView.setEnabled(true);
        } else {
            Ad adSelected = mAdapter.getItem(i);
            if (adSelected != null) {

                // Only ads with a feed source are tracked. The label uses the position after any
                // skip, for example "type=X;AdID=42;pos=7".
                if (adSelected.getFeedSource() != null) {
                    String label = "type=" + adSelected.getFeedSourceGATag() + ";AdID=" + adSelected.getId() + ";pos=" + i;
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.AD_GRID, AnalyticsTracker.EventAction.INJECTED_AD_CLICK, label, 1);
                }

                AppHelper.screenManager.showItemDetail(getActivity(), adSelected, 0, false, "");
            }
        }
    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {

        // Only SearchRequest responses are handled here; other request types reaching this
        // callback are ignored.
        if (api instanceof SearchRequest) {
            AppHelper.screenManager.hideSoftKeyboard(getActivity());
            SearchRequest response = (SearchRequest) api;

            mAdapter.setTotalAdsInServer(response.getResult().getTotalAds());
            List<Ad> unSortedList = response.getResult().getAdList();
            // The stored "location" value is passed to sort. getFilteredAds is read after sort has
            // run.
            List<Ad> adList = mSearchStrategy.sort(unSortedList, AppHelper.storage.load("location", CustomLocation.class));
            mAdapter.setFilteredAds(mSearchStrategy.getFilteredAds());
            // working is cleared before refreshView, so progress state and the grid update
            // together.
            working = false;
            refreshView(adList);
        }
    }

    protected View getEmptyView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against mEmpty with attachToRoot set to false, so the caller is the one that
        // adds it. The top padding is set to twice the action bar height.
        View view = inflater.inflate(R.layout.layout_no_search_query, mEmpty, false);
        view.setPadding(view.getPaddingLeft(), (((BaseActivity) getActivity()).getActionBarHeight()) * 2, view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    /**
     * Appends the list when it is non-empty; a null or empty list only redraws. Then it shows the
     * empty view or the grid depending on the adapter count. For example, an empty first page
     * leaves the count at 0, so the empty view is shown. All progress and alert views are hidden,
     * and the swipe layout is shown.
     */
    protected void refreshView(List<Ad> list) {

        if (list != null && !list.isEmpty())
            mAdapter.addAll(list);

        mAdapter.notifyDataSetChanged();

        if (mAdapter.getCount() == 0) {
            mEmpty.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
        }
        mContentProgressAlert.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the swipe layout and shows the bar in every case. The text appears only for the three
     * feed strategies, and its visibility changed, so the bar margin is recomputed.
     */
    private void showInitialProgress() {
        mSwipeRefreshLayout.setVisibility(View.GONE);
        if (mSearchStrategy instanceof SearchMyFeedsStrategy ||
                mSearchStrategy instanceof SearchRecentStrategy ||
                mSearchStrategy instanceof SearchNearbyStrategy) {
            mProgressText.setVisibility(View.VISIBLE);
            setProgressBarPadding();
        }
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(ClassifiedsApi<?> clazz) {
        // Interrupted requests are ignored entirely. For others, progress is hidden and the margin
        // is recomputed for GONE text, which gives twice the action bar height.
        if (!clazz.isInterrupted()) {
            mProgressBar.setVisibility(View.GONE);
            mProgressText.setVisibility(View.GONE);
            setProgressBarPadding();
            if (clazz instanceof SearchRequest) {
                working = false;
                refreshView(null);
            }

            // The message dialog appears only if onNetworkFailureError returns false. It shows the
            // server's error string when there is one, otherwise a fixed text.
            if (!onNetworkFailureError(clazz)) {
                if (clazz.getErrorString() != null) {
                    AppHelper.dialogManager.showMessage(getActivity(), "Error", clazz.getErrorString(), getString(R.string.OK));
                } else {
                    AppHelper.dialogManager.showMessage(getActivity(), "Error", "Could not load categories. Please try again later", getString(R.string.OK));
                }
            }
        }
    }

    /**
     * Switches the profile icon to the highlighted drawable and restores the grey one 500 ms
     * later. If the profile item is absent, nothing happens.
     */
    private void animateMyProfileIcon() {
        View mTarget = getActivity().findViewById(R.id.profile_menu_item);
        if (mTarget != null) {
            Drawable highLightedIcon = getResources().getDrawable(R.drawable.icon_nav_andr_mi_kijiji_purple_outline);
            setIconImageAnimating(mTarget, highLightedIcon);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed runnable may fire after the fragment has left its activity, so
                    // it checks that the activity exists, is not finishing and the fragment is not
                    // detached. It also looks the view up again.
                    if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                        View mTarget = getActivity().findViewById(R.id.profile_menu_item);
                        setIconImageAnimating(mTarget, getResources().getDrawable(R.drawable.my_kijiji_dark_gray));
                    }
                }
            }, 500);
        }
    }

    /**
     * Handles two kinds of menu view: a FrameLayout holding an image_icon child, or an
     * ActionMenuItemView. Any other view type is left alone.
     */
    private void setIconImageAnimating(View target, Drawable icon) {
        if (target instanceof FrameLayout) {
            ImageView imgicon = (ImageView) target.findViewById(R.id.image_icon);

            imgicon.setImageDrawable(icon);
        } else if (target instanceof ActionMenuItemView) {

            ((ActionMenuItemView) target).setIcon(icon);
        }
    }

    /**
     * Always returns true; it is a hook for subclasses.
     */
    public boolean isQuickRecallEnabled() {
        return true;
    }

    @Override
    public void onTabSelected(int i) {

        if (isQuickRecallEnabled()) {

            // Only when ads are shown does this re-register auto-hide, force the action bar to
            // show and resync each visible checkbox with the watch list controller.
            if (mAdapter != null && mAdapter.getCount() > 0) {

                ((BaseActivity) getActivity()).enableActionBarAutoHide(mGridView, mEndLessScrollListener);
                ((BaseActivity) getActivity()).registerHideableHeaderView(getActivity().findViewById(R.id.viwTabTitleHolder));

                // force a show as the grid is refreshed
                ((BaseActivity) getActivity()).forceShowActionBar();

                // Child index pos maps to adapter item first + pos. For example, first = 12 with 4
                // children covers items 12 to 15.
                int first = mGridView.getFirstVisiblePosition();
                for (int pos = 0; pos < mGridView.getChildCount(); pos++) {

                    Ad ad = (Ad) mGridView.getAdapter().getItem(first + pos);

                    if (mGridView.getChildAt(pos) != null) {

                        ((CheckBox) mGridView.getChildAt(pos).findViewById(R.id.watchlist_checkbox))
                                .setChecked(AppHelper.watchListController.isWatchlisted(ad));
                    }
                }

                Logger.info("onTabSelected");

            }

        }

        // On tab index 2, with location disabled and the "locationAlert" flag either not stored or
        // false, the turn-on-location dialog is shown.
        if (i == 2 && !com.ebay.flookcore.app.utils.NetworkUtils.isLocationEnabled(getActivity()) && (AppHelper.storage.load("locationAlert", Boolean.class) == null || !AppHelper.storage.load("locationAlert", Boolean.class))) {

            LocationHelper l = LocationHelper.getInstance();
            l.showTurnLocationDialog(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts Apptentive with the fragment's start, paired with onStop.
        Apptentive.onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Apptentive.onStop(getActivity());
    }

    @Override
    public void goToTopView() {
        // Scrolls smoothly back to the first item.
        mGridView.smoothScrollToPosition(0);
    }

    /**
     * Sends the request from a background thread and has no onPostExecute. The outcome arrives
     * only through the NetworkCallback methods. page and skipCache are fixed when the task is
     * created.
     */
    private class RequestAsyncTask extends AsyncTask<Void, Void, Void> {
        private int page;
        private boolean skipCache;

        public RequestAsyncTask(int page, boolean skipCache) {
            this.page = page;
            this.skipCache = skipCache;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the search request for the requested page, tagged with the strategy's tag
            mSearchStrategy.getRequest(page).setTag(mSearchStrategy.getTag()).sendMessage(skipCache);
            return null;
        }
    }

}
