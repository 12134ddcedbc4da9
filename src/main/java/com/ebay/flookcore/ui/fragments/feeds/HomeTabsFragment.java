/*
 * Hosts the home screen's three swipeable tabs, each an AdGridFragment built from a search
 * strategy: position 0 uses the recent search, position 1 the my-feeds search, and later positions
 * a nearby search. When a logged-in user has a username but no category feeds, position 1 shows
 * PersonalizeMyFeedsFragment instead and swiping is off until onChooseCategoryDone rebuilds the
 * pages. onCreate may start the location client on first launch and registers a provider-change
 * receiver, which onDestroy unregisters. Between onResume and onPause the fragment listens to
 * message box events to refresh the menu counter.
 */
package com.ebay.flookcore.ui.fragments.feeds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.messagebox.MBError;
import com.ebay.flookcore.app.messagebox.MBSuccess;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.models.feeds.CategoryFeed;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.app.utils.NetworkUtils;
import com.ebay.flookcore.app.utils.search.SearchMyFeedsStrategy;
import com.ebay.flookcore.app.utils.search.SearchNearbyStrategy;
import com.ebay.flookcore.app.utils.search.SearchRecentStrategy;
import com.ebay.flookcore.app.utils.search.SearchStrategy;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.adapters.BaseTabsAdapter;
import com.ebay.flookcore.ui.fragments.BaseTabsFragment;

/**
 *
 * Implements the Home tabs fragment
 *
 */
public class HomeTabsFragment extends BaseTabsFragment implements PersonalizeMyFeedsFragment.OnChooseCategoryDoneListener, MessageBoxController.MessageboxEventNotificator {

    /**
     * Key read from the saved state and, failing that, from the launch intent's extras to choose
     * the first tab shown.
     */
    public static final String TAB_INDEX = "tabIndex";

    /**
     * Holds the information of the Home tabs layout
     */
    public enum HOME_TAB_INDEX {
        /**
         * Each order equals a pager position; getItem switches on the literals 0 and 1 and the
         * receiver checks position 2, so reordering these needs those literals changed too.
         */
        RECENT(0),
        MY_FEED(1),
        NEARBY(2);
        private int order;

        HOME_TAB_INDEX(int order) {
            this.order = order;
        }

        public int getOrder() {
            return order;
        }
    }

    /**
     * Position 1 (MY_FEED) is used when neither saved state nor the intent supplies a tab.
     */
    public static final int DEFAULT_SELECTED_TAB_INDEX = 1;

    private LocationHelper mLocationHelper;
    private GpsLocationReceiver receiver;
    private IntentFilter gpsIntentFilter;

    /**
     * Set in onViewCreated and cleared in onChooseCategoryDone; while true, getItem swaps the My
     * Feed page and the options menu is disabled.
     */
    private boolean mShowPersonalizeFeedFragment;

    /**
     * Kept as Integer so null can mean no tab was requested.
     */
    private Integer pageIndex;

    /**
     * @return true if the PersonalizeFeedFragment will be displayed
     */
    public static boolean needPersonalizeFeed() {
        // The && chain reads the profile only once the user is logged in; for example, a logged-in
        // user with a username and an empty feed list gives true.
        return AppHelper.userController.isLoggedIn() &&
                AppHelper.userController.getProfile().getLoggedInUsername() != null &&
                AppHelper.categoriesController.getCategoryFeedList().size() == 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // for the first time app open, start the location
        if (AppHelper.storage.load("location", CustomLocation.class) == null &&
                AppHelper.storage.load("locationState", boolean.class) == null) {
            mLocationHelper = LocationHelper.getInstance();
            mLocationHelper.initLocationClient(getActivity());
        }

        // Saved state takes precedence over the intent extra.
        if (savedInstanceState != null && savedInstanceState.containsKey(TAB_INDEX)) {
            pageIndex = savedInstanceState.getInt(TAB_INDEX);
        }
        else if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey(TAB_INDEX)){
            // Bundle.get returns Object, so the extra is cast and must have been stored as an
            // Integer.
            pageIndex = (Integer)getActivity().getIntent().getExtras().get(TAB_INDEX);
        }

        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.HOMEPAGE);

        // The receiver is registered on the activity and stays registered until onDestroy, so it
        // also fires while the fragment is stopped.
        gpsIntentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        receiver = new GpsLocationReceiver();
        getActivity().registerReceiver(receiver, gpsIntentFilter);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.fragment_my_feeds, container ,false);

        // Computed from the same check that onViewCreated later stores in
        // mShowPersonalizeFeedFragment, so swiping starts off exactly when the personalize page is
        // shown.
        swipeEnabled = !needPersonalizeFeed();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_home, menu);
        setCounterMessageUI(menu);
    }

    /**
     * True only for a non-null, non-empty category feed list.
     */
    private boolean checkCanPerfomAction() {
        CategoryFeed.List categoryFeedList = AppHelper.categoriesController.getCategoryFeedList();
        if (categoryFeedList != null && !categoryFeedList.isEmpty()) {
            return true;
        } else{
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Options menu must not work for personalize fragment
        if(mShowPersonalizeFeedFragment){
            // Returning false leaves the item unhandled while the personalize page is active.
            return false;
        }

        final int itemId = item.getItemId();
        if (itemId == R.id.profile_menu_item) {

            AppHelper.screenManager.showMyFlookScreen(getActivity());

        } else if (itemId == R.id.post_add_menu_item) {

                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.POST_AD_DETAILS, AnalyticsTracker.EventAction.POST_AD_BEGIN, "", 1);

                AppHelper.screenManager.showPostAdScreen(getActivity());

        } else if (itemId == R.id.search_menu_item) {

                AppHelper.screenManager.showSearchScreen(getActivity());

        } else {
            // Item IDs not matched above go to the base class, and its result is returned.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mShowPersonalizeFeedFragment = needPersonalizeFeed();
    }

    @Override
    protected BaseTabsAdapter getBaseTabAdapter() {
        return new HomeTabsAdapter(getChildFragmentManager(), getActivity());
    }

    /**
     * Implements the HomeTabsFragment tabs logic
     */
    private class HomeTabsAdapter extends BaseTabsAdapter {

        public HomeTabsAdapter(final FragmentManager fm, final Context context) {
            super(fm, context);
        }

        @Override
        public int getItemPosition(final Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed, so refreshing
            // the adapter replaces pages that are already built, such as swapping the personalize
            // page for the feed grid.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {

            final Fragment fragment;
            // Only position 1 is replaced; the other tabs build their grids as usual.
            if (mShowPersonalizeFeedFragment && position == HOME_TAB_INDEX.MY_FEED.order) {
                fragment = new PersonalizeMyFeedsFragment();
            } else {
                SearchStrategy strategy;
                switch (position){
                    case 0:
                        // First tab is "Recent"
                        strategy = new SearchRecentStrategy();
                        break;
                    case 1:
                        // Second tab is "My Feed"
                        strategy = new SearchMyFeedsStrategy();
                        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.HOME_FEED);
                        break;
                    default:
                        // Third and above tab are "Nearby"
                        CustomLocation lastKnowLocation = AppHelper.locationController.getLastKnownOrDefault();
                        CustomLocation latLong = new CustomLocation();
                        latLong.setLatitude(lastKnowLocation.getLatitude());
                        latLong.setLongitude(lastKnowLocation.getLongitude());

                        boolean isInside = LocationHelper.getInstance().isInsideRootArea(latLong);
                        CustomLocation location;
                        if (isInside) {
                            location = lastKnowLocation;
                        } else {
                            location = new CustomLocation();
                            location.setLatitude(49.24960);
                            location.setLongitude(-123.11934);
                            location.setAddress("Vancouver, V6B 6B3");
                        }

                        strategy = new SearchNearbyStrategy(location);
                        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.HOME_NEARBY);
                        break;
                }
                // Every tab that is not the personalize page is the same grid fragment, varying
                // only by strategy.
                fragment=AdGridFragment.getInstance(strategy);
            }

            return fragment;
        }

    }


    @Override
    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.feeds_tab_titles);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (this.mLocationHelper != null) {
            this.mLocationHelper.refreshConnection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host activity is a BaseActivity; another host would fail this cast.
        final ActionBar actionBar = ((BaseActivity)getActivity()).getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.drawable.flook_icon));
        actionBar.setTitle("");

        // The listener is added here and removed in onPause, so counter updates arrive only while
        // the fragment is resumed.
        AppHelper.messageboxController.addListener(this);
    }

    @Override
    protected void onLoginSuccessful() {
        // Rebuilds the tab pages once login succeeds.
        refreshAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.mLocationHelper != null) {
            this.mLocationHelper.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.messageboxController.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks match the registration done in onCreate.
        if (gpsIntentFilter != null && receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The GPS state is saved under locationState, which onCreate reads on later launches
            // to decide whether to start the location client.
            case 1:
                // get current location
                if (NetworkUtils.isGPSEnabled(getActivity())) {
                    LocationHelper.getInstance().setCurrentLocation(getActivity());
                    AppHelper.storage.save(true, "locationState");
                } else {
                    AppHelper.storage.save(false, "locationState");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Load the default tab index for display
     *
     * @return the tab index for home
     */
    @Override
    protected int getDefaultSelectedTabIndex() {
        // For example, an intent extra of 2 opens the Nearby tab, and no saved or intent value
        // gives 1.
        return pageIndex!= null? pageIndex: DEFAULT_SELECTED_TAB_INDEX;
    }

    /**
     * Broadcast Receiver class to monitor the GPS and location changes. If the Nearby
     * tab is currently active, the alert dialog will launch
     */
    public class GpsLocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only while the pager shows position 2, the NEARBY order.
            if (mViewPager.getCurrentItem() == 2 && intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                final LocationHelper locationHelper = LocationHelper.getInstance();

                // The dialog opens when location is off and locationAlert is unset or false; if
                // location is on, or locationAlert is true, any open dialog is dismissed.
                if (!NetworkUtils.isLocationEnabled(getActivity()) && (
                        AppHelper.storage.load("locationAlert", Boolean.class) == null ||
                                !AppHelper.storage.load("locationAlert", Boolean.class)))
                {
                    locationHelper.showTurnLocationDialog(HomeTabsFragment.this);
                } else {
                    locationHelper.dismissOptionDialogWithCheckBox();
                }
            }
        }
    }

    @Override
    public void onChooseCategoryDone(final CategoryFeed.List selectedCategories) {
        // Disable personalize fragment
        mShowPersonalizeFeedFragment = false;
        // Clearing the flag before the refresh lets getItem build the my-feeds grid at position 1
        // instead of the personalize page.
        setSwipeEnable(true);
        refreshAdapter();

        // Move to my feeds tab
        mViewPager.setCurrentItem(HOME_TAB_INDEX.MY_FEED.getOrder());
    }

    @Override
    public void onMBEvent(final MBSuccess event) {
        // Successful message box events refresh the counter; error events are ignored.
        updateCounterMessage();
    }

    @Override
    public void onMBErrorEvent(final MBError errorEvent) {    }


}
