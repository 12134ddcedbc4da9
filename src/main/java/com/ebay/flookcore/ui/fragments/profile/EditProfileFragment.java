/*
 * Drives the profile edit screen on top of InputProfileFragment's fields, comparing the current
 * name, description and picture with the originals passed in the arguments. mIsOriginalState stays
 * true until an edit or a new picture changes something. It decides whether back closes the screen
 * at once or asks to save first. Saving sends either the image request or EditProfileRequest. A
 * successful edit then asks the server for the user information again. When that information comes
 * back, the cached profile is updated and the activity closes.
 */
package com.ebay.flookcore.ui.fragments.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.ui.fragments.UserAndItemProfileCommon;
import com.ebay.flookcore.ui.utils.CircleTransform;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEditText;
import com.facebook.Session;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.EditProfileRequest;
import com.network.manager.networking.request.PostUserProfileImageRequest;
import com.network.manager.networking.request.UserInformationRequest;
import com.squareup.picasso.Picasso;

public class EditProfileFragment extends InputProfileFragment {

    private static final String VAR_ORIGINAL_STATE = "isOriginalState";

    /**
     * Original display name, description and profile picture.
     *
     * If the initial values match to the current ones - skip saving data and return.
     */
    private String mOriginalDisplayName = "";
    private String mOriginalDescription = "";
    private String mOriginalPictureUrl = "";

    private View avatarContainer;
    private boolean mIsOriginalState;


    /**
     * Builds the arguments this fragment reads in onCreate. The keys "fname", "description" and
     * "pictureUri" must match those reads, and the Facebook session is saved into the same bundle.
     */
    public static Bundle getFragmentParams(final UserProfile userProfile, final Session session) {
        Bundle bundle = new Bundle();
        bundle.putString("fname", userProfile.getDisplayName());
        bundle.putString("email", userProfile.getEmail());
        bundle.putString("description", userProfile.getUserTagline());
        bundle.putString("userid", userProfile.getUserAuth().userId);
        bundle.putString("pictureUri", userProfile.getProfilePictureUrl());
        bundle.putBoolean("check", true);
        Session.saveSession(session, bundle);
        return bundle;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        mOriginalDisplayName = args.getString("fname");
        mOriginalDescription = args.getString("description");
        // Even when the key exists, the stored value may be null, which is why the later
        // comparisons check for null.
        mOriginalPictureUrl = args.containsKey("pictureUri") ? args.getString("pictureUri") : "";

        // Restore the original-state flag, defaulting to true
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(VAR_ORIGINAL_STATE)) {
                mIsOriginalState = savedInstanceState.getBoolean(VAR_ORIGINAL_STATE);
            } else {
                mIsOriginalState = true;
            }
        } else {
            mIsOriginalState = true;
        }
        // Relies on mImageUri already being set by the parent's onCreate.
        mExistPhoto = mImageUri != null;
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // The camera button, the avatar container and the image itself all open the same photo
        // source choice.
        if (id == R.id.bto_camara || id == R.id.avatarContainer || v.getId() == R.id.user_image) {
            multimediaOptionChoice();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(VAR_ORIGINAL_STATE, mIsOriginalState);
    }

    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        final View rootView = super.onCreateView(inflater, container,
                savedInstanceState);


        rootView.findViewById(R.id.header_info).setVisibility(View.GONE);
        mEtDescription = (WidgetEditText) rootView.findViewById(R.id.user_description);
        mEtDescription.isSingleLine(false);

        mEtDescription.setText(mDescription);

        avatarContainer = rootView.findViewById(R.id.avatarContainer);
        // The background and the default avatar both come from a colour derived from mUserId, so a
        // given user always gets the same pair.
        avatarContainer.setBackgroundResource(UserAndItemProfileCommon
                .getProfileContainers(UserController.getProfileColor(mUserId)));
        avatarContainer.setOnClickListener(this);

        if (mExistPhoto) {
            Picasso.with(getActivity())
                    .load(mImageUri)
                    .fit()
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(mImAvatar);
        } else {
            mImAvatar
                    .setImageResource(UserAndItemProfileCommon
                            .getDefaultAvatars(UserController
                                    .getProfileColor(mUserId)));
        }


        return rootView;
    }

    @Override
    protected int getRootViewResourceId() {
        return R.layout.fragment_edit_profile;
    }

    /**
     * The title is always the save caption; only the enabled state follows canSave.
     */
    public void updateDoneButtonCaption() {
        if (mDoneButton != null) {
            if (canSave()) {
                mDoneButton.setEnabled(true);
            } else {
                mDoneButton.setEnabled(false);
            }
            mDoneButton.setTitle(R.string.skip_button_save);
        }
    }

    @Override
    protected void onDoneButtonClicked() {
        if (canSave()) {
            showProgress(true);
            // The image upload runs first only when a photo exists and is new; otherwise the
            // no-argument launchProfileRequest is called directly.
            if (mExistPhoto && mNewPhoto) {
                launchImageProfileRequest();
            } else {
                launchProfileRequest();
            }
            AppHelper.screenManager.hideSoftKeyboard(getActivity());
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.edit_profile_please_enter_data),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.edit_profile_action_bar_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.screenManager.hideSoftKeyboard(getActivity());
    }

    @Override
    public void launchProfileRequest(final String imageURL) {

        // Location falls back from the current location to the last known one, and then to fixed
        // coordinates, so the request always has one.
        CustomLocation location = getCurrentLocation();
        if (location == null) {
            location = LocationHelper.getInstance().getLastKnownLocation();
        }
        // Fall back to a fixed default location
        if (location == null) {
            location = new CustomLocation(49.2496, -123.11934);
        }
        // If the profile has no email, the nickname is sent instead, in both email positions of
        // the request.
        mEmail = AppHelper.userController.getProfile().getEmail();
        if (mEmail == null) {
            mEmail = AppHelper.userController.getProfile()
                    .getUserNickname();
        }

        final EditProfileRequest editProfileRequest = new EditProfileRequest(
                mDisplayName, mEmail, mEmail, location.getLongitude(),
                location.getLatitude(), mDescription, imageURL, mUserId);
        editProfileRequest.sendMessage(this);
    }

    /**
     * Results are dispatched by runtime type to the matching onMessageSuccess overload; other
     * request types are ignored.
     */
    @Override
    public void onSuccess(final ClassifiedsApi api) {
        if (api instanceof PostUserProfileImageRequest) {
            onMessageSuccess((PostUserProfileImageRequest) api);
        } else if (api instanceof EditProfileRequest) {
            onMessageSuccess((EditProfileRequest) api);
        } else if (api instanceof UserInformationRequest) {
            onMessageSuccess((UserInformationRequest) api);
        }
    }

    @Override
    public void onError(final ClassifiedsApi api) {
        // Progress is hidden for every failed request, but only a failed profile edit shows a
        // message.
        showProgress(false);
        if (api instanceof EditProfileRequest) {
            Toast.makeText(getActivity(),
                    getString(R.string.edit_profile_error_saving),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A successful edit triggers a fresh fetch of the logged-in user's information, tagged with
     * TAG.
     */
    public void onMessageSuccess(final EditProfileRequest api) {
        final UserInformationRequest request = new UserInformationRequest(
                AppHelper.userController.getProfile().getLoggedInUserId());
        request.setTag(TAG).sendMessage();
    }

    public void onMessageSuccess(final UserInformationRequest api) {

        final UserProfile apiResult = api.getResult();
        final UserProfile profile = AppHelper.userController.getProfile();
        // The picture URL is the local image URI, while the tagline and display name come from the
        // server's result; then the screen closes.
        if (mExistPhoto) {
            profile.setProfilePictureUrl(mImageUri.toString());
        }
        profile.setUserTagline(apiResult.getUserTagline());
        profile.setDisplayName(apiResult.getDisplayName());
        AppHelper.userController.setProfile(profile);
        Toast.makeText(getActivity(), R.string.update_profile_success_msg,
                Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    @Override
    protected boolean canSave() {
        // Saving requires both a name and a description.
        return (mExistName && mExistDescription);
    }

    @Override
    public boolean backPressedHandled() {
        boolean handled;
        // Hides the keyboard. If no view has focus, getCurrentFocus returns null, and the
        // exception is swallowed so the back handling still runs.
        try {
            final IBinder ib = getActivity().getCurrentFocus()
                    .getWindowToken();
            final InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ib, 0);
        } catch (NullPointerException e) {
        }
        // Unchanged data closes the activity and returns false. Changed data shows a dialog and
        // returns true: Yes goes through the normal save path, No closes without saving.
        if (mIsOriginalState) {
            getActivity().finish();
            handled = false;
        } else {
            AppHelper.dialogManager
                    .showDialog(
                            getActivity(),
                            getResources().getString(
                                    R.string.edit_profile_back_pressed),
                            getResources().getString(
                                    R.string.edit_profile_back_pressed_msg),
                            getResources().getString(R.string.post_ads_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialogInterface,
                                        final int i) {
                                    onDoneButtonClicked();
                                }
                            },
                            getResources().getString(R.string.post_ads_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialogInterface,
                                        final int i) {
                                    getActivity().finish();
                                }
                            }, true);
            handled = true;
        }
        return handled;
    }

    @Override
    protected boolean isDoneButtonSkipping() {
        // Unchanged data lets the done button skip, as well as any skip case from the parent.
        return mIsOriginalState || super.isDoneButtonSkipping();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dropping the state to non-original in case profile picture has changed
        if (mIsOriginalState) {
            // && binds tighter than ||, so the state changes when a new image URI differs from a
            // non-null original, or when any image appears where there was none. Once false, the
            // state never returns to true.
            if (mOriginalPictureUrl != null && mImageUri != null
                    && !mImageUri.equals(Uri.parse(mOriginalPictureUrl))
                    || (mOriginalPictureUrl == null && mImageUri != null)) {
                mIsOriginalState = false;
            }
        }
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        super.afterTextChanged(editable);

        if (mIsOriginalState) {
            // Only when both originals are non-null can a text edit clear the original state. The
            // button is refreshed only while the state was original on entry, which includes the
            // edit that clears it.
            if (mOriginalDisplayName != null && mOriginalDescription != null) {
                if (!mOriginalDisplayName.equals(mDisplayName)
                        || !mOriginalDescription.equals(mDescription)) {
                    mIsOriginalState = false;
                }
            }
            updateDoneButtonCaption();
        }

    }
}
