/*
 * Builds the profile-creation step of the welcome flow on top of InputProfileFragment. getInstance
 * packs the user's name, email, id, promotional flag, an optional return-screen class and a
 * Facebook session into the fragment arguments. When Done is pressed the fragment either skips
 * straight on, or checks that a name exists and sends an image upload or a CreateProfileRequest
 * with this fragment as callback. onSuccess routes each reply by request type; a created profile
 * is copied into the shared profile held by AppHelper.userController before navigating on.
 */
package com.ebay.flookcore.ui.fragments.welcome;

import android.os.Bundle;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.ui.fragments.profile.InputProfileFragment;
import com.facebook.Session;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.model.Profile;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.CreateProfileRequest;
import com.network.manager.networking.request.PostUserProfileImageRequest;

public class CreateProfileFragment extends InputProfileFragment {

    public static CreateProfileFragment getInstance(Class<?> fragmentToReturn, String fName, String email, String userId,
            boolean isPromotionalChecked, Session session) {
        CreateProfileFragment myFragment = new CreateProfileFragment();

        Bundle args = new Bundle();
        args.putString("fname", fName);
        args.putString("email", email);
        args.putString("userid", userId);
        args.putBoolean("check", isPromotionalChecked);
        // The return-screen class is stored only when given, so the argument key is absent rather
        // than null when there is none.
        if (fragmentToReturn != null) {
            args.putSerializable("fragment_to_return", fragmentToReturn);
        }
        Session.saveSession(session, args);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    protected int getRootViewResourceId() {
        return R.layout.fragment_create_profile;
    }

    @Override
    public void launchProfileRequest(String imageURL) {
        // Falls back to the default location so the request is not built without coordinates when
        // no current location is known.
        CustomLocation location = getCurrentLocation();
        if (location == null) {
            location = AppHelper.locationController.getDefaultCustomLocation();
        }
        // Longitude is passed before latitude here, and the promotional flag is sent as the string
        // "true" or "false".
        CreateProfileRequest createProfileRequest = new CreateProfileRequest(mDisplayName, mEmail, mEmail,
                location.getLongitude(), location.getLatitude(), mDescription, imageURL, mUserId,
                String.valueOf(mIsPromotionalChecked));
        createProfileRequest.sendMessage(this);
    }

    @Override
    protected void onDoneButtonClicked() {
        // In skipping mode nothing is saved or sent; the user is taken straight to the next
        // screen.
        if (!isDoneButtonSkipping()) {
            if (canSave()) {
                showProgress(true);
                // The image upload runs only for a photo that both exists and is newly chosen; in
                // every other case the profile is created directly.
                if (mExistPhoto && mNewPhoto) {
                    launchImageProfileRequest();
                } else {
                    launchProfileRequest();
                }
            } else {
                Toast.makeText(getActivity(), "Please enter a display name for your user", Toast.LENGTH_SHORT).show();
            }
        } else {
            showNextFragment();
        }
    }

    private void showNextFragment() {
        // handle back to fragment instance
        if (getActivity() != null && !getActivity().isFinishing()) {
            // A set return target pops back to its first instance; otherwise the feeds screen is
            // shown.
            if (mFragmentToReturn != null) {
                AppHelper.screenManager.backToFirstInstance(getActivity(), mFragmentToReturn);
            } else {
                AppHelper.screenManager.showMyFeedsScreen(getActivity()); // launch default screen
            }
        }
    }

    @Override
    public void onSuccess(ClassifiedsApi api) {
        if (api instanceof PostUserProfileImageRequest) {
            onMessageSuccess((PostUserProfileImageRequest) api);
        } else if (api instanceof CreateProfileRequest) {
            onMessageSuccess((CreateProfileRequest) api);
        }
    }

    public void onMessageSuccess(CreateProfileRequest api) {
        Profile apiResult = api.getResult();
        showProgress(false);

        // set all values for this user into the singleton object
        UserProfile profile = AppHelper.userController.getProfile();
        // The display name and tagline come from the edit fields, while the email comes from the
        // server's reply.
        profile.setDisplayName(mEtFirstName.getText().toString());

        // TODO: length check first?
        profile.setUserTagline(mEtDescription.getText().toString());
        profile.setEmail(apiResult.getEmail());
        // The local image URI is recorded as the picture URL only when a photo exists and the URI
        // is non-null.
        if (mExistPhoto && mImageUri != null) {
            profile.setProfilePictureUrl(mImageUri.toString());
        }

        // Writes the changed profile back through the controller.
        AppHelper.userController.setProfile(profile);

        showNextFragment();
    }

    @Override
    public void onError(ClassifiedsApi api) {
        showProgress(false);
        if (api instanceof CreateProfileRequest || !(api instanceof PostUserProfileImageRequest)) {
        }
        // getActivity is null once detached, so the failure toast is shown only while attached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.CreateProfileFailure), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void updateDoneButtonCaption() {
        // Sets the Done caption to skip while skipping is possible, and to continue once there is
        // input to save.
        if (isDoneButtonSkipping()) {
            if (mDoneButton != null) {
                mDoneButton.setTitle(R.string.skip_button);
            }
        } else {
            if (mDoneButton != null) {
                mDoneButton.setTitle(R.string.skip_button_continue);
            }
        }
    }

    @Override
    protected boolean canSave() {
        // A display name is the only requirement for saving, matching the toast shown when Done is
        // refused.
        return mExistName;
    }

}
