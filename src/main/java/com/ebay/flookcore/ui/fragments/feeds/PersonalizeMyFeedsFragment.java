/*
 * Shows a two-column grid of categories that the logged-in user can pick for a personalized feed,
 * and saves the choice through network requests. onViewCreated builds the adapter over
 * mCategoryFeeds and fills it through onCategoriesLoaded, which pre-selects the categories already
 * in the user's feed and keeps them in personalizedCategories. Item clicks toggle a selection, and
 * saving is allowed only when the selection is non-empty and differs from that snapshot. Saving
 * creates a feed when the controller has none, updates the cached feed, or first fetches the
 * user's feeds and sets updateAfter so that onSuccess runs the save again. The fragment registers
 * as a network observer for TAG in onResume and removes itself in onPause, and results come back
 * through onSuccess and onError.
 */
package com.ebay.flookcore.ui.fragments.feeds;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.CategoriesController;
import com.ebay.flookcore.app.models.feeds.CategoryFeed;
import com.ebay.flookcore.app.utils.CategoryFeedComparator;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.adapters.FeedsGridViewAdapter;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.settings.SettingsFragment;
import com.ebay.flookcore.ui.utils.CategoriesUtils;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Category;
import com.network.manager.networking.model.Feed;
import com.network.manager.networking.model.GetUserFeedResponse;
import com.network.manager.networking.request.CreateUserFeedRequest;
import com.network.manager.networking.request.GetUserFeedsRequest;
import com.network.manager.networking.request.UpdateUserFeedRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalizeMyFeedsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        CategoriesController.OnCategoriesLoadedListener, NetworkCallback {

    /**
     * Argument key. When true, the Done button is hidden, the options menu with its save item is
     * used instead, and the adapter is built with false as its second argument.
     */
    public static String KEY_FROM_SETTINGS = "FROM_SETTINGS";

    /**
     * Read and written only through isCanEnableDoneButton and setCanEnableDoneButton; the save
     * checks call the canEnableDoneButton() method instead.
     */
    private boolean canEnableDoneButton = false;
    private LocationHelper mLocationHelper;
    private RecyclerView mGrid;
    /**
     * Set by onCategoriesLoading and cleared only when onCategoriesLoaded receives a non-null
     * list, so onResume can show the loading views again.
     */
    private boolean mLoadingCategories;
    private ProgressBar mProgressBar;
    private Button mDoneButton;
    private boolean lauchedFromSettingsScreen = false;
    private MenuItem mMenuItemSave;
    private FeedsGridViewAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place;
     * replacing it would leave the adapter showing the old list.
     */
    private CategoryFeed.List mCategoryFeeds = new CategoryFeed.List();
    /**
     * Rebuilt on each save and passed to the done listener once the server confirms the feed.
     */
    private CategoryFeed.List selectedCategories = null;
    /**
     * Categories already saved for the user, taken when categories load; used as the baseline in
     * isTheInitialState.
     */
    private CategoryFeed.List personalizedCategories;
    /**
     * Set when a save had to fetch the feed first. The GetUserFeedsRequest success then calls the
     * save again instead of reporting completion.
     */
    private boolean updateAfter = false;
    private boolean personaliZedCategoriesSaved;
    /**
     * While true, backPressedHandled consumes the back press and shows no dialog.
     */
    private boolean isProcessingRequest = false;

    // The interface for the parent fragment.
    // Parent must implement this listener to be notified when the chosen categories have been saved.
    public interface OnChooseCategoryDoneListener {
        /**
         * Notifies the parent that the chosen categories have been saved
         *
         * @param localCategories the list of currently selected categories
         */
        void onChooseCategoryDone(CategoryFeed.List localCategories);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personalize_my_feeds, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears any selection left from an earlier view of this fragment.
        selectedCategories = null;

        Bundle bundle = getArguments();

        if (bundle != null) {
            lauchedFromSettingsScreen = bundle.getBoolean(KEY_FROM_SETTINGS);
        }

        setHasOptionsMenu(lauchedFromSettingsScreen);

        mDoneButton = (Button) view.findViewById(R.id.butDone);

        if (lauchedFromSettingsScreen) {
            mDoneButton.setVisibility(View.GONE);
        } else {
            if (getActivity() != null) {
                // Outside settings, the content is pushed down by twice the action bar height.
                int actionBarH = ((BaseActivity) getActivity()).getActionBarHeight() * 2;
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + actionBarH, view.getPaddingRight(), view.getPaddingBottom());
            }
            mDoneButton.setOnClickListener(doneClickListener);
        }

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mGrid = (RecyclerView) view.findViewById(R.id.grdPersonalize);

        mAdapter = new FeedsGridViewAdapter(getActivity(), !lauchedFromSettingsScreen);
        mAdapter.setCategoryFeeds(mCategoryFeeds);
        mAdapter.setOnItemClickListener(this);

        mGrid.setAdapter(mAdapter);

        mProgressBar.setVisibility(View.GONE);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);

        // Two columns. View type 0 takes both spans and every other type takes one, so after a
        // full-width item at position 0 the categories pair up two per row.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Header items (view type 0) span the full row
                int listViewItemType = mAdapter.getItemViewType(position);
                return (listViewItemType == 0 ? 2 : 1);
            }
        });

        mGrid.setLayoutManager(mLayoutManager);
        // Categories are read from the controller and passed straight into onCategoriesLoaded; a
        // null list leaves the grid empty.
        List<Category> cats = AppHelper.categoriesController.getCategoriesForPersonalize();
        this.onCategoriesLoaded(cats);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLoadingCategories) {
            // Category choices are still loading. Update the loading status.
            onCategoriesLoading();
        }
        if (lauchedFromSettingsScreen) {
            ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.personalize_my_feed_title);
            personaliZedCategoriesSaved = false;
        }

        // Results for requests tagged with TAG are delivered to this fragment only after it
        // registers here; onPause undoes both calls.
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mLocationHelper != null) {
            mLocationHelper.refreshConnection();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mLocationHelper != null) {
            mLocationHelper.disconnect();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Save runs only when the selection is savable. The id is still checked by the switch, and
        // for the save item the call falls through to super.
        if (R.id.save_menu_item == item.getItemId() && canEnableDoneButton()) {
            savePersonalizedCategories();
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_edit_categories, menu);
        this.mMenuItemSave = menu.findItem(R.id.save_menu_item);
        // Starts disabled; onItemClick enables it once the selection differs from the saved one.
        this.mMenuItemSave.setEnabled(false);
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Throws IllegalStateException when no user is logged in, so onCategoriesLoaded with a
     * non-null list requires a logged-in user. A null list from the controller becomes an empty
     * list.
     */
    private CategoryFeed.List getPersonalizedCategories() {

        CategoryFeed.List result;
        if (AppHelper.userController.isLoggedIn()) {
            result = AppHelper.categoriesController.getCategoryFeedList();
            if (result == null) {
                result = new CategoryFeed.List();
            }
        } else {
            throw new IllegalStateException("Attempted to get users's categories when no user has logged in");
        }

        return result;
    }

    /**
     * Collects the selected items of mCategoryFeeds and their ids as strings, then picks one of
     * three requests. When no user is logged in, nothing is sent but isProcessingRequest stays
     * true.
     */
    private void savePersonalizedCategories() {
        isProcessingRequest = true;

        selectedCategories = new CategoryFeed.List();
        ArrayList<String> categoryIds = new ArrayList<>();
        for (CategoryFeed category : mCategoryFeeds) {
            if (category.isSelected()) {
                selectedCategories.add(category);
                categoryIds.add("" + category.getId());
            }
        }

        if (AppHelper.userController.isLoggedIn()) {
            // An empty feed list means the user has no feed yet, so one is created with the chosen
            // ids and the followed users' ids.
            if (AppHelper.categoriesController.getCategoryFeedList().isEmpty()) {
                mProgressBar.setVisibility(View.VISIBLE);
                mGrid.setVisibility(View.GONE);
                mDoneButton.setVisibility(View.GONE);

                //Save Network Request Here
                CreateUserFeedRequest mCreateUserFeedRequest = new CreateUserFeedRequest(categoryIds, AppHelper.followController.getMyFollowingUsersIds());

                mCreateUserFeedRequest.setTag(TAG).sendMessage();
            } else {
                if (AppHelper.userController.getUserFeed() != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mGrid.setVisibility(View.GONE);
                    mDoneButton.setVisibility(View.GONE);
                    String feedId = AppHelper.userController.getUserFeed().getId();
                    //Save Network Request Here
                    UpdateUserFeedRequest mUpdateUserFeedRequest = new UpdateUserFeedRequest(categoryIds, feedId, AppHelper.followController.getMyFollowingUsersIds());
                    mUpdateUserFeedRequest.setTag(TAG).sendMessage();
                } else {
                    // No cached feed to update: its feeds are fetched first and the spinner is not
                    // shown. On success the feed is cached, and the repeated save then takes the
                    // update branch.
                    GetUserFeedsRequest userFeeds = new GetUserFeedsRequest();
                    userFeeds.setTag(TAG).sendMessage();
                    updateAfter = true;
                }

            }
        }
        this.personaliZedCategoriesSaved = true;
    }

    /**
     * True when there is no baseline yet, or when the current selection has the baseline's size
     * and each item is in the baseline. Example: saved {A,B}; current {B,A} gives true, {A,C}
     * fails at C, and {A} fails on size.
     */
    private boolean isTheInitialState(List<CategoryFeed> currentSelectedIds) {
        if (personalizedCategories == null || mAdapter == null) {
            return true;
        } else {
            if (!(currentSelectedIds.size() > personalizedCategories.size())) {
                if (!(currentSelectedIds.size() < personalizedCategories.size())) {
                    for (int i = 0; i < currentSelectedIds.size(); i++) {
                        if (!personalizedCategories.contains(currentSelectedIds.get(i))) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Example: saved {A}; selecting B as well gives {A,B}, which is not initial and not empty, so
     * true; deselecting everything gives false.
     */
    private boolean canEnableDoneButton() {
        List<CategoryFeed> currentSelectedIds = mAdapter.getSelectedIds();

        boolean isInitialState = isTheInitialState(currentSelectedIds);
        return !isInitialState && !currentSelectedIds.isEmpty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {


        // call super
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions are one ahead of mCategoryFeeds indices: position 1 toggles element 0.
        mCategoryFeeds.get(position - 1).setSelectedToggle();
        mAdapter.notifyDataSetChanged();
        mDoneButton.setEnabled(canEnableDoneButton());
        if (lauchedFromSettingsScreen) {
            // mMenuItemSave exists only when the options menu was created, which happens only when
            // launched from settings.
            mMenuItemSave.setEnabled(canEnableDoneButton());
        }
    }

    @Override
    public void onCategoriesLoading() {
        // categories are still loading.
        mLoadingCategories = true;

        // Views change only when the fragment is visible; otherwise onResume applies the loading
        // state later.
        if (this.isVisible()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mGrid.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCategoriesLoaded(List<Category> categories) {
        // A null list is ignored and leaves mLoadingCategories as it was.
        if (categories != null) {
            mCategoryFeeds.clear();
            personalizedCategories = getPersonalizedCategories();

            List<CategoryFeed> categoryFeeds = new ArrayList<>();
            for (Category category : categories) {

                // This category id is skipped unless the network config sets
                // SUPPORTS_FREE_CATEGORY.
                if ("55555".equals(category.getCategoryId()) && !NetworkConfig.getInstance().SUPPORTS_FREE_CATEGORY) {
                    continue;
                }

                CategoryFeed categoryFeed = CategoriesUtils.buildCategory(category);

                // Failed builds and items equal to one already added are dropped. An item starts
                // selected when it is in the saved baseline.
                if (categoryFeed != null && !categoryFeeds.contains(categoryFeed)) {

                    Logger.info("Categories", (category.getCategoryName() + " " + category.getCategoryId()));
                    categoryFeed.setSelected(personalizedCategories.contains(categoryFeed));
                    categoryFeeds.add(categoryFeed);
                }
            }

            Collections.sort(categoryFeeds, new CategoryFeedComparator());

            // The sorted items are added to the adapter's own list, then the grid replaces the
            // progress bar.
            mCategoryFeeds.addAll(categoryFeeds);
            mAdapter.notifyDataSetChanged();
            mLoadingCategories = false;
            mProgressBar.setVisibility(View.GONE);
            mGrid.setVisibility(View.VISIBLE);

        }

    }


    @Override
    public void onPause() {
        // Resets the saved flag and stops observing, so results that arrive while paused do not
        // reach this fragment.
        this.personaliZedCategoriesSaved = false;
        super.onPause();
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
    }

    public boolean isCanEnableDoneButton() {
        return this.canEnableDoneButton;
    }

    public void setCanEnableDoneButton(boolean canEnableDoneButton) {
        this.canEnableDoneButton = canEnableDoneButton;
    }


    /**
     * The Done button's handler. backPressedHandled detaches it before showing its dialog.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            savePersonalizedCategories();
        }
    };

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        // An empty feed list ends the request and restores the views. Otherwise the first feed is
        // cached and its category ids are loaded. Completion is reported only when no re-save is
        // pending; otherwise the save runs again and the flag is cleared.
        if (api instanceof GetUserFeedsRequest) {
            GetUserFeedResponse.FeedList userFeed = ((GetUserFeedsRequest) api).getResult();
            if (userFeed.getFeed().isEmpty()) {
                isProcessingRequest = false;
                updateAfter = false;
                mProgressBar.setVisibility(View.INVISIBLE);
                mGrid.setVisibility(View.VISIBLE);
                mDoneButton.setVisibility(View.VISIBLE);
                return;
            }
            // Only the first returned feed is used; an empty list is handled above.
            AppHelper.userController.setUserFeed(userFeed.getFeed().get(0));
            // iterator().next() returns the same first feed as get(0).
            AppHelper.categoriesController.loadCategoriesFeedList(userFeed.getFeed().iterator().next().getCategoryIds());
            if (!updateAfter) {
                // A parent implementing OnChooseCategoryDoneListener is notified; otherwise this
                // fragment's own onChooseCategoryDone pops the back stack.
                if (getParentFragment() != null && getParentFragment() instanceof OnChooseCategoryDoneListener) {
                    ((OnChooseCategoryDoneListener) getParentFragment()).onChooseCategoryDone(selectedCategories);
                } else {
                    onChooseCategoryDone(selectedCategories);
                }
            }
            mProgressBar.setVisibility(View.INVISIBLE);
            mGrid.setVisibility(View.VISIBLE);
            mDoneButton.setVisibility(View.VISIBLE);
            // With an update pending, the done callback runs after the update succeeds.
            if (updateAfter) {
                savePersonalizedCategories();
                updateAfter = false;
            }
        } else if (api instanceof CreateUserFeedRequest) {
            // A null created feed triggers a feed fetch. This path does not set updateAfter, so
            // that fetch's success reports completion rather than saving again.
            Feed userFeed = ((CreateUserFeedRequest) api).getResult();
            if (userFeed == null) {
                GetUserFeedsRequest userFeeds = new GetUserFeedsRequest();
                userFeeds.setTag(TAG).sendMessage();
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                mGrid.setVisibility(View.VISIBLE);
                AppHelper.userController.setUserFeed(userFeed);
                AppHelper.categoriesController.loadCategoriesFeedList(userFeed.getCategoryIds());
                if (getParentFragment() != null && getParentFragment() instanceof OnChooseCategoryDoneListener) {
                    ((OnChooseCategoryDoneListener) getParentFragment()).onChooseCategoryDone(selectedCategories);
                } else {
                    onChooseCategoryDone(selectedCategories);
                }

            }
        }
    }

    /**
     * Default completion: leaves this screen through the activity's back stack and confirms with a
     * toast.
     */
    public void onChooseCategoryDone(CategoryFeed.List localCategories) {
        getActivity().getSupportFragmentManager().popBackStack();
        Toast.makeText(getActivity(), R.string.categories_updated_toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        // Update and create failures are logged. Every failed request then clears both flags and
        // shows the grid and Done button again.
        if (api instanceof UpdateUserFeedRequest) {
            isProcessingRequest = false;
            Logger.error(this.getClass().getSimpleName(), "Failure when trying to get the user feeds. Cause: " + api.getErrorString());
        } else if (api instanceof CreateUserFeedRequest) {
            Logger.error(this.getClass().getSimpleName(), "Failure when trying to get the user feeds. Cause: " + api.getErrorString());
        }
        isProcessingRequest = false;
        updateAfter = false;
        mProgressBar.setVisibility(View.GONE);
        mGrid.setVisibility(View.VISIBLE);
        mDoneButton.setVisibility(View.VISIBLE);
    }


    /**
     * Returns true, consuming the back press, while a request is in progress. When Done is
     * enabled, a dialog offers to save: yes runs the save, and no returns to the first
     * SettingsFragment instance. Returns false only when idle with Done disabled, so the default
     * back handling runs.
     */
    @Override
    public boolean backPressedHandled () {
        boolean result = true;
        if (!isProcessingRequest) {
            if (mDoneButton.isEnabled()) {
                // Removed so that Done does not save while the dialog decides; it stays detached
                // for the rest of this view.
                mDoneButton.setOnClickListener(null);
                AppHelper.dialogManager.showDialog(getActivity(), getResources().getString(R.string.save_categories_changes_dialog_title),
                        getResources().getString(R.string.save_categories_changes_dialog_content), getResources().getString(R.string.post_ads_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                savePersonalizedCategories();
                            }
                        }, getResources().getString(R.string.post_ads_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppHelper.screenManager.backToFirstInstance(getActivity(), SettingsFragment.class);
                            }
                        }, true);
            } else {
                result = false;
            }
        }
        return result;
    }
}
