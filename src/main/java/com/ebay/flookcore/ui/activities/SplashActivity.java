/*
 * Runs the startup load before the main screens. It downloads categories, then locations, then
 * flag reasons, one request at a time, and then either fetches the logged-in user's profile or
 * opens the start-up screen. Three completion flags carry the progress. performNextStep sends the
 * request for the first unfinished step, and each success handler sets its flag and calls
 * handleResponse, which moves to the next step or starts the app. Final replies arrive under the
 * class-name tag and progress updates under that tag prefixed with "progress_", both registered in
 * onResume.
 */
package com.ebay.flookcore.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.progress.GetCategoriesProgressRequest;
import com.network.manager.networking.api.progress.GetLocationsProgressRequest;
import com.network.manager.networking.model.ClassifiedsApiProgress;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.GetCategoriesRequest;
import com.network.manager.networking.request.GetFlagReasonsRequest;
import com.network.manager.networking.request.GetLocationsRequest;
import com.network.manager.networking.request.UserInformationRequest;

import java.util.List;

/**
 * All loading logic
 */
public class SplashActivity extends FragmentActivity implements NetworkCallback {
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Moved by the category and location progress updates; hidden once the profile arrives.
     */
    private ProgressBar progressBar;

    /**
     * Shows the current step's message; also hidden once the profile arrives.
     */
    private TextView progressText;

    private ProgressBar progressSpinner;


    /**
     * Each flag is set by its success handler; performNextStep checks them in this order, and
     * loadingCompleted requires all three.
     */
    private boolean categoryDownloadCompleted = false;
    private boolean locationDownloadCompleted = false;
    private boolean flagAdReasonsDownloadCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationHelper.getInstance().initLocationClient(getApplicationContext());
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressSpinner = (ProgressBar)findViewById(R.id.progressSpinner);
        progressText = (TextView)findViewById(R.id.text_detail);
        AppHelper.userController.setFirstUsage();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both tags are registered so final replies and progress updates both reach this activity;
        // each request sets its progress tag to the second name.
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(getNetworkTag(), this);
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver("progress_" + getNetworkTag(), this);

        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(getNetworkTag(), true, true, null);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork("progress_" + getNetworkTag(), true, true, null);
        
        // Runs on every resume, so after a pause the load picks up at the first step whose flag is
        // still false, or starts the app if all three are set.
        performNextStep();
    }

    //#region NetworkCallback
    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        // Progress request types go to the private handlers that only update the progress views.
        if (api instanceof GetLocationsRequest) {
            onMessageSuccess((GetLocationsRequest)api);
        }
        else if (api instanceof GetCategoriesRequest) {
            onMessageSuccess((GetCategoriesRequest)api);
        }
        else if (api instanceof GetCategoriesProgressRequest) {
            onMessageSuccess((GetCategoriesProgressRequest)api);
        }
        else if (api instanceof GetLocationsProgressRequest) {
            onMessageSuccess((GetLocationsProgressRequest)api);
        }
        else if (api instanceof GetFlagReasonsRequest) {
            onMessageSuccess((GetFlagReasonsRequest)api);
        }
        else if (api instanceof UserInformationRequest) {
            onMessageSuccess((UserInformationRequest)api);
        }

    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        // Any failure with a code shows a dialog, titled as a network failure when it is one, and
        // dismissing it finishes the activity. A null code leaves the screen as it is.
        if (api.getErrorCode() != null ) {
            AppHelper.dialogManager.showMessage(
                    this,
                    getResources().getString(api.getErrorCode() == ApiErrorCode.NetworkFailureError
                            ? R.string.NetworkFailureTitle : R.string.Error),
                    api.getErrorString(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }
            );
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, which registers and resumes the tags again before continuing the
        // load.
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(getNetworkTag());
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
    }
    //#endregion



    private void performNextStep() {
        // Once all three steps are done, starts the app instead of sending a request.
        if (!categoryDownloadCompleted) {
            // Example: with categories done and locations not, only the locations request is sent;
            // flag reasons wait until the locations reply calls handleResponse.
            updateCategories();
        } else if (!locationDownloadCompleted) {
            updateLocations();
        }
        else if (!flagAdReasonsDownloadCompleted) {
            updateFlagReasons();
        }
        else {
            startApp();
        }
    }

    private void updateFlagReasons() {
        progressText.setText("Getting flags");
        GetFlagReasonsRequest request = new GetFlagReasonsRequest();
        request.setProgressTag("progress_" + getNetworkTag() );
        request.setTag(getNetworkTag()).sendMessage();
    }


    /**
     * Update local category database with current categories from the server.
     */
    private void updateCategories() {
        progressText.setText(R.string.SplashGetCategories);
        GetCategoriesRequest request = new GetCategoriesRequest();
        // The progress tag routes incremental updates to the second observer registered in
        // onResume; setTag routes the final reply to the first.
        request.setProgressTag("progress_" + getNetworkTag() );
        request.setTag(getNetworkTag()).sendMessage();
    }

    private void updateLocations() {
        progressText.setText(R.string.SplashGetLocations);
        GetLocationsRequest request = new GetLocationsRequest("9007", null);
        request.setProgressTag("progress_" + getNetworkTag() );
        request.setTag(getNetworkTag()).sendMessage();
    }

    private void updateUserProfile() {
        progressText.setText(R.string.SplashGetProfile);
        // Sent with this activity as a direct callback rather than under the tag, using the user
        // id from the stored profile.
        UserInformationRequest request = new UserInformationRequest(AppHelper.userController.getProfile().getUserId());
        request.sendMessage(this);
    }

    /**
     * A logged-in user waits for the profile reply, which opens the feeds screen; anyone else goes
     * to the start-up screen and this activity finishes at once.
     */
    public void startApp() {
        if (AppHelper.userController.isLoggedIn()) {
            updateUserProfile();
        }
        else {
            AppHelper.screenManager.showStarUpScreen(this);
            finish();
        }

    }



    /**
     * The simple class name, so request tags match what onResume registered; progress updates use
     * it with the "progress_" prefix.
     */
    private String  getNetworkTag() {
        return   getClass().getSimpleName();
    }




    public void onMessageSuccess(GetLocationsRequest api) {
        // A false result shows the forced-load text, but the step is still marked done and loading
        // moves on.
        if (!AppHelper.locationController.handleLocationResult(api, this)) {
            Logger.error(TAG, "no location rows found on 304...force load of all locations");
            progressText.setText(R.string.SplashGetLocationsForced);
        }
        locationDownloadCompleted = true;
        handleResponse();
    }



    public void onMessageSuccess(GetCategoriesRequest api) {
        // On a false result this handler leaves the flag unset and sends nothing further; only a
        // later categories reply that the controller accepts advances the load.
        if (!AppHelper.categoriesController.handleCategoriesResult(api, this)) {
            Logger.error(TAG, "no category rows found on 304...force load of all categories");
            progressText.setText(R.string.SplashGetCategoriesForced);
        }
        else {
            categoryDownloadCompleted = true;
            handleResponse();
        }
    }

    public void onMessageSuccess(GetFlagReasonsRequest api) {
        // do not save list on 304
        if (api.httpStatus != 304) {
            AppHelper.flagReasonController.save(api.getResult());
        }
        // Set even on 304, so loading continues without saving a new list.
        flagAdReasonsDownloadCompleted = true;
        handleResponse();
    }

    public void onMessageSuccess(UserInformationRequest api) {
        // The progress views are hidden before moving on to the feeds screen.
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        UserProfile myProfile = api.getResult();
        // The profile is stored only after this fill-in, so the controller gets a null email only
        // when the nickname is also null.
        if (myProfile.getEmail() == null) {
            myProfile.setEmail(myProfile.getUserNickname());
        }
        AppHelper.userController.setProfile(myProfile);
        AppHelper.screenManager.showMyFeedsScreen(this);
    }

    public void onError(UserInformationRequest api) {
        String s = api.isInterrupted() ? "" : "";
    }

    private void onMessageSuccess(GetLocationsProgressRequest api) {
        ClassifiedsApiProgress progress = api.progress;
        // A total of 0 changes only the text and leaves the bar where it was; otherwise the bar is
        // set to the raw progress value, e.g. 120, and how full that looks depends on the bar's
        // own max.
        if (progress.total == 0) {
            progressText.setText(R.string.SplashCopyingLocations);
        }
        else {
            progressText.setText(R.string.SplashCreatingLocations);
            progressBar.setProgress(progress.progress);
        }
    }

    public void onError(GetLocationsRequest api) {
        String s = api.isInterrupted() ? "" : "";
    }

    public void onError(GetCategoriesRequest api) {
        String s = api.isInterrupted() ? "" : "";
    }

    private void onMessageSuccess(GetCategoriesProgressRequest api) {
        ClassifiedsApiProgress progress = api.progress;
        // Same rule as for locations: a zero total shows the copying text and leaves the bar
        // unchanged.
        if (progress.total == 0) {
            progressText.setText(R.string.SplashCopyingCategories);
        }
        else {
            progressText.setText(R.string.SplashCreatingCategories);
            progressBar.setProgress(progress.progress);
        }
    }

    private void handleResponse() {
        if (loadingCompleted()) {
            // Starting is skipped while the window isn't shown. The flags stay set, so
            // performNextStep starts the app on the next resume.
            if (getWindow().getDecorView().isShown())
                startApp();
        } else {
            performNextStep();
        }
    }

    private boolean loadingCompleted() {
        // True only when all three flags are set; the profile step is not part of it.
        return categoryDownloadCompleted && locationDownloadCompleted && flagAdReasonsDownloadCompleted;
    }
}
