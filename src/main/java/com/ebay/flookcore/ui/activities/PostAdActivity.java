/*
 * Hosts the post-ad flow and turns a category pick into post-ad data. onCategorySelected records
 * the category and the fragment it came from, then asks the post-ad controller for that category's
 * attributes. The reply reaches onSuccess, which hands it to onMessageSuccess. That method stores
 * the attributes, copies the category into the post-ad data, autosaves, hides the list's progress
 * and moves to the attributes screen or back to the main fragment. Photo and location picks are
 * forwarded to the main post-ad fragment. The activity registers for network replies under its
 * class name in onResume and unregisters in onPause.
 */
package com.ebay.flookcore.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.categories.BaseCategoryListFragment;
import com.ebay.flookcore.ui.fragments.postad.MultipleSelectorGalleryFragment;
import com.ebay.flookcore.ui.fragments.postad.PostAdLocationFragment;
import com.ebay.flookcore.ui.fragments.postad.PostAdMainFragment;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.Category;
import com.network.manager.networking.model.CategoryMetadata;
import com.network.manager.networking.model.PostAdData;
import com.network.manager.networking.request.GetCategoryAttributesPostRequest;
import com.network.manager.networking.request.GoogleMapsRequest;

import java.util.List;

/**
 * Host activity for posting a Classified Ad.
 */
public class PostAdActivity extends SecondLevelActivity implements BaseCategoryListFragment.OnCategorySelectedListener,
        NetworkCallback, MultipleSelectorGalleryFragment.OnPhotoSelected,
        PostAdLocationFragment.OnLocationSelectedListener {

    /**
     * Captured in onAttachFragment when a PostAdMainFragment attaches; onPhotoSelected uses it
     * with no null check, so the main fragment must have attached before photos are picked.
     */
    private PostAdMainFragment mMainFragment;
    /**
     * Fragment that started the latest category pick; its progress is hidden on a reply or an
     * error, but only when it is a BaseCategoryListFragment.
     */
    private BaseFragment mOrigin;
    /**
     * Holds the latest selection. A second selection before the response arrives replaces it, and
     * only the response to the latest selection is applied.
     */
    private Category mCategory;
    /** Id of the latest selection until its attributes are applied, then null. */
    private String mPendingCategoryId;


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof PostAdMainFragment) {
            mMainFragment = (PostAdMainFragment)fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationHelper.getInstance().refreshConnection();
    }

    @Override
    public void onCategorySelected(BaseFragment origin, BaseCategoryListFragment.Mode selectionMode, String strCategoryId,
                                   String strCategoryName) {
        mOrigin = origin;


        mCategory = new Category();
        mCategory.setCategoryId(strCategoryId);
        mCategory.setCategoryName(strCategoryName);
        
        mPendingCategoryId = strCategoryId;
        // This activity is passed as the callback; its onSuccess dispatches a
        // GetCategoryAttributesPostRequest reply to onMessageSuccess, and onError logs a failure
        // of that type.
        AppHelper.postAdController.getCategoryAttributes(this, mCategory);
    }


    //#region Network callbacks
    @Override
    public void onSuccess(ClassifiedsApi<?> api) {

        // Request types other than these two are ignored.
        if (api instanceof GoogleMapsRequest) {
            onMessageSuccess((GoogleMapsRequest)api);
        }
        else if (api instanceof GetCategoryAttributesPostRequest) {
            onMessageSuccess((GetCategoryAttributesPostRequest)api);
        }
    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        // Only attribute-request failures are handled; a failed maps request is ignored.
        if (api instanceof GetCategoryAttributesPostRequest) {
            showErrorDialog(api);
        }
    }

    public void onMessageSuccess(GoogleMapsRequest api) {

    }

    public void onMessageSuccess(final GetCategoryAttributesPostRequest api) {
        // Replies may arrive in any order: only the first reply for the latest selection is used.
        if (mPendingCategoryId == null || !mPendingCategoryId.equals(api.getCategoryId())) {
            return;
        }
        // Clearing the id before any work makes later replies return early. Example: pick A, then
        // B; A's reply sees pending id B and is dropped; B's reply is applied and clears the id; a
        // repeated B reply then finds null and is dropped.
        mPendingCategoryId = null;
        CategoryMetadata metadata = api.getResult();
        AppHelper.postAdController.setAttributesPostAd(metadata);

        // The category comes from mCategory rather than the reply; both were set together with the
        // pending id that the reply just matched, so they name the same category.
        PostAdData mPostAd = AppHelper.postAdController.getPostAd();
        mPostAd.setCategoryId(mCategory.getCategoryId());
        mPostAd.setCategoryName(mCategory.getCategoryName());


        // The draft is autosaved only when an autosaved post ad already exists.
        if (AppHelper.postAdController.getPostAdAutoSaved() != null) {
            AppHelper.postAdController.autoSaveDraft();
        }

        if (mOrigin instanceof BaseCategoryListFragment) {
            ((BaseCategoryListFragment) mOrigin).hideProgress(true);
        }

        // A non-empty attribute list opens the attributes screen; an empty one pops back to the
        // main post-ad fragment.
        if (metadata.attributesList.size() > 0) {
            AppHelper.screenManager.showAttributesCategoriesScreen(this);
        }
        else { // no post specific attributes
            AppHelper.screenManager.backToFirstInstance(this, PostAdMainFragment.class);
        }

        // The post ad is marked changed after the attributes and category are stored.
        mPostAd.setChanged(true);
    }

    private void showErrorDialog(final ClassifiedsApi<?> api) {
        showErrorDialog(api.getErrorString());
    }

    private void showErrorDialog(String strMessage){
        // The error is logged under a fixed tag and the origin list's progress is hidden.
        Logger.error("GetAttributesCategories", strMessage);

        if (mOrigin instanceof BaseCategoryListFragment) {
            ((BaseCategoryListFragment) mOrigin).hideProgress(true);
        }
    }
    //#endregion



    //#region MultipleSelectorGalleryFragment callbacks
    @Override
    public void onPhotoSelected(List<String> strPaths) {
        // The picked paths go straight to the main fragment captured at attach time.
        mMainFragment.updatePhotos(strPaths);
    }
    //#endregion

    /**
     * Determines the current visible fragment
     *
     * @return instance of current visible fragment
     */
    public Fragment getVisibleFragment() {
        final FragmentManager      fragmentManager       = getSupportFragmentManager();
        final List<Fragment> fragments             = fragmentManager.getFragments();

        // Returns the first non-null visible fragment in the manager's list order, or null when
        // none is visible.
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    public void onLocationSelected(BaseFragment origin, CustomLocation location) {
        // Popping back first puts PostAdMainFragment in the container, which the cast on the next
        // line relies on.
        AppHelper.screenManager.backToFirstInstance(this, PostAdMainFragment.class);
        PostAdMainFragment mainFragment = (PostAdMainFragment)getSupportFragmentManager().findFragmentById(R.id.container);
        mainFragment.updateLocation(location);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The observer is removed and the class-name tag paused here; onResume adds and resumes
        // the same tag.
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(getClass().getName(), this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(getClass().getName(), true, true, null);
    }
}
