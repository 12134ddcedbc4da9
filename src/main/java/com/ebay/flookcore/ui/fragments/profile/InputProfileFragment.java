/*
 * Abstract base fragment for a profile form. It collects a display name, a description and an
 * avatar image, restores them from the arguments or the saved state, and refreshes a done/skip
 * menu item through updateDoneButtonCaption after each change. Avatar images come from the gallery
 * or the camera through the screen manager, go through an edit screen, and are then drawn as a
 * circle by Picasso. When a Facebook session is open, the Graph API profile picture is fetched on
 * a background thread. Subclasses supply the layout, the save rule, the done action and the
 * profile request. launchImageProfileRequest uploads the avatar, and onMessageSuccess passes the
 * returned URL on to launchProfileRequest.
 */
package com.ebay.flookcore.ui.fragments.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.app.utils.NetworkUtils;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.flow.ScreenManager;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.fragments.UserAndItemProfileCommon;
import com.ebay.flookcore.ui.utils.CircleTransform;
import com.ebay.flookcore.ui.utils.GraphicsUtil;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEditText;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.request.PostUserProfileImageRequest;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * One instance serves as the text watcher for both edit fields, the click listener for the camera
 * button and the avatar, and the network callback registered under TAG.
 */
public abstract class InputProfileFragment extends BaseFragment implements TextWatcher, NetworkCallback, View.OnClickListener {

	/**
	 * These keys are shared by the arguments bundle and the saved-state bundle, so onCreate can
	 * read either one with the same code.
	 */
	protected static final String ARGS_FNAME = "fname";
	protected static final String ARGS_PICTURE_URI = "pictureUri";
	protected static final String ARGS_DESCRIPTION = "description";
	protected static final String ARGS_IS_PROMOTIONAL_CHECKED = "check";
	protected static final String ARGS_EMAIL = "email";
	protected static final String ARGS_USER_ID = "userid";
	protected static final String FRAGMENT_TO_RETURN = "fragment_to_return";

	/**
	 * Same value as Activity.RESULT_OK, which onActivityResult compares against.
	 */
	private final int RESULT_OK = -1;

	protected ImageView mImAvatar;
	
	protected WidgetEditText mEtFirstName;
	protected WidgetEditText mEtDescription;
	
	// Promotional checkbox
	protected boolean mIsPromotionalChecked;

	// Multimedia buttons
	protected View mBtoCam;

	/**
	 * Holds the camera target, the chosen gallery or edited image, or the URL returned by the
	 * upload. It is saved as a string and becomes null again when no string is stored.
	 */
	protected Uri mImageUri = null;

	// Description
	protected TextView mTvCharacterDescription;

	// Control variables
	protected boolean mExistDescription = false;
	protected boolean mExistPhoto = false;
	protected boolean mExistName = false;
	/**
	 * Set when the user picks, captures or edits an image. Nothing in this class resets it to
	 * false.
	 */
	protected boolean mNewPhoto = false;

	/**
	 * onCreate overwrites these defaults with Bundle.getString, which can yield null, so
	 * onCreateView checks for null before trimming.
	 */
	protected String mDisplayName = "";
	protected String mDescription;
	protected String mEmail = "";
	protected String mUserId;
	
	/**
	 * Shown, and the inputs disabled, by showProgress while a request runs.
	 */
	protected ProgressBar mProgress;
	// Menus
	protected MenuItem mDoneButton;

	// Positions of comms editTexts
	protected int mPosDescription;
	
	// Positions of comms editTexts
	protected int mPosFirstName;

	/**
	 * Facebook session restored in onCreate and written back in onSaveInstanceState.
	 * downloadProfileImage only fetches a picture while this session is open.
	 */
	protected Session mSession;

	/**
	 * Connected in onStart and disconnected in onStop. Both onCreate and initLocation may assign
	 * it.
	 */
	protected LocationHelper mLocationHelper;
	
	protected Class<?> mFragmentToReturn;

	/**
	 * Description limit used for the remaining-character counter. For example, 180 typed
	 * characters show 20, and anything from 200 up shows 0.
	 */
	private int countCharacters = 200;

	/**
	 * Performs a GET request to the given URL and returns the response body
	 * stream, or null if the request fails.
	 */
	public static InputStream HttpRequest(String strUrl) {

		// Returns the entity's raw content stream, which the caller must close. The status code is
		// not checked. Any of the caught exceptions, including a null entity, leads to a null
		// return.
		try {

			DefaultHttpClient httpClient = new DefaultHttpClient();

			// Define what sort of resource we want back from the server
			HttpGet request = new HttpGet();
			request.setURI(new URI(strUrl));

			HttpResponse response = httpClient.execute(request);

			// Get the response from the server
			HttpEntity entity = response.getEntity();
			return entity.getContent();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Method that verify if the user can save the information with the
	 * parameters provided by him. These must have a minimum.
	 */
	protected abstract boolean canSave();

	/**
	 * Skip mode depends only on the name and description flags. Having a photo alone does not
	 * change it.
	 */
	protected boolean isDoneButtonSkipping() {
		return !mExistName && !mExistDescription;
	}

	public abstract void updateDoneButtonCaption();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The return-target class is read only from the arguments, never from saved state.
		if (getArguments() != null) {
			mFragmentToReturn = (Class<?>) getArguments().getSerializable(FRAGMENT_TO_RETURN);
		}
		
		// Prefers the recreated instance state and otherwise uses the arguments. One of them must
		// be non-null, because the reads below have no null check.
		Bundle savedState = savedInstanceState != null ? savedInstanceState : getArguments();
		// Check if there is information from a previous browse of this
		// fragment
		mDisplayName = savedState.getString(ARGS_FNAME);
		mDescription = savedState.getString(ARGS_DESCRIPTION);
		mEmail = savedState.getString(ARGS_EMAIL);
		mUserId = savedState.getString(ARGS_USER_ID);
		mIsPromotionalChecked = savedState.getBoolean(ARGS_IS_PROMOTIONAL_CHECKED);

		// Reads the session from the same bundle that Session.saveSession wrote in
		// onSaveInstanceState.
		mSession = Session.restoreSession(getActivity(), null, null, savedState);

		// A missing or empty picture string leaves mImageUri null.
		String mImageUriString = savedState.containsKey(ARGS_PICTURE_URI) ? savedState.getString(ARGS_PICTURE_URI) : "";
		if (!TextUtils.isEmpty(mImageUriString)) {
			mImageUri = Uri.parse(mImageUriString);
		}

		// Initialised only once per instance. On recreation the field is null again, so it is set
		// up afresh.
		if (mLocationHelper == null) {
			mLocationHelper = LocationHelper.getInstance();
			mLocationHelper.initLocationClient(getActivity());
		}
	}

	@Override
	public abstract void onError(ClassifiedsApi<?> requestApi);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save all the fields
		outState.putString(ARGS_FNAME, mDisplayName);
		outState.putString(ARGS_DESCRIPTION, mDescription);
		outState.putString(ARGS_EMAIL, mEmail);
		outState.putString(ARGS_USER_ID, mUserId);
		outState.putBoolean(ARGS_IS_PROMOTIONAL_CHECKED, mIsPromotionalChecked);

		// Stored alongside the fields so the next onCreate can restore the same session.
		Session.saveSession(mSession, outState);

		// Written only when set. On restore, an absent key leaves mImageUri null.
		if (mImageUri != null) {
			outState.putString(ARGS_PICTURE_URI, mImageUri.toString());
		}
	}

	@Override
	public abstract void onSuccess(ClassifiedsApi<?> requestApi);

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_input_profile, menu);
		super.onCreateOptionsMenu(menu, inflater);

		// mDoneButton stays null until the menu is created, and showProgress and the caption
		// update rely on it. The caption is set here so it matches flags restored before the menu
		// existed.
		mDoneButton = menu.findItem(R.id.menu_skip_continue);
		updateDoneButtonCaption();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		// The skip/continue item goes to the subclass's onDoneButtonClicked. Any other item goes
		// to the superclass.
		if (id == R.id.menu_skip_continue) {
			onDoneButtonClicked();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	protected abstract void onDoneButtonClicked();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(getRootViewResourceId(), container, false);
		// Needed so onCreateOptionsMenu is called and the done item exists.
		setHasOptionsMenu(true);

		// Get references to varios components
		mImAvatar = (ImageView) rootView.findViewById(R.id.user_image);
		mEtFirstName = (WidgetEditText) rootView.findViewById(R.id.auth_edit_first_name);
		mEtDescription = (WidgetEditText) rootView.findViewById(R.id.user_description);
		mBtoCam = rootView.findViewById(R.id.bto_camara);
		mTvCharacterDescription = (TextView) rootView.findViewById(R.id.character_description);
		mProgress = (ProgressBar) rootView.findViewById(R.id.signup_progress);

		// Set the potential user image
		mImAvatar.setImageResource(UserAndItemProfileCommon.getDefaultAvatars(UserController.getProfileColor(mUserId)));
		mEtFirstName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		mEtDescription.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		// Restore text information
		if (mDisplayName != null) {
			// Text is trimmed before it is shown, so a whitespace-only name leaves mExistName
			// false.
			mDisplayName = mDisplayName.trim();
			if (!TextUtils.isEmpty(mDisplayName)) {
				mEtFirstName.setText(mDisplayName);
				mExistName = true;
			}
		}

		if (mDescription != null) {
			mDescription = mDescription.trim();
			if (!mDescription.equals("")) {
				mEtDescription.setText(mDescription);
				mExistDescription = true;
			}
		}

		// Listener Camera Button
		mBtoCam.setOnClickListener(this);
		// The avatar and the camera button both open the same gallery-or-camera chooser through
		// onClick.
		mImAvatar.setOnClickListener(this);

		// Listener Edit Texts
		mEtFirstName.addTextChangedListener(this);
		// The same watcher is added to both fields; afterTextChanged tells them apart by their
		// Editable.
		mEtDescription.addTextChangedListener(this);
		mEtDescription.isSingleLine(false);

		// Download image profile
		if (mUserId != null && !mUserId.equals("")) {
			// Runs only for a non-empty user id. downloadProfileImage also needs an open session
			// before it does anything.
			downloadProfileImage();
		}

		// Get current user location
		initLocation();

		return rootView;
	}

	@Override
	public void onStart() {

		super.onStart();

		if (mLocationHelper != null) {
			// Paired with disconnect in onStop, so the location client is connected only while the
			// fragment is started.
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
	public void onResume() {
		super.onResume();

		getActivity().setTitle(getString(R.string.create_profile_action_bar_title));
		// Registers for network callbacks under TAG on every resume. onPause removes the observer
		// and pauses the network for the same TAG.
		AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
		AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
		AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
	}

	/**
	 * Launch request profile image
	 */
	public void launchImageProfileRequest() {

		// The avatar's current drawable is encoded as JPEG, so the upload sends whatever image is
		// showing at that moment.
		PostUserProfileImageRequest postUserProfileImageRequest = new PostUserProfileImageRequest(getArrayBytesFromBitmap());
		postUserProfileImageRequest.sendMessage(this);

	}

	protected abstract int getRootViewResourceId();

	/***
	 * Launch request for profile resource API
	 */
	public void launchProfileRequest() {

		// A null picture URL becomes an empty string before the subclass request is built.
		UserProfile profile = AppHelper.userController.getProfile();

		String imageURL = profile.getProfilePictureUrl();

		if (imageURL == null) {
			imageURL = "";
		}

		launchProfileRequest(imageURL);
	}

	public abstract void launchProfileRequest(String imageURL);

	protected CustomLocation getCurrentLocation() {
		// Reads the stored location. If none exists, it asks loadLocation and reads again right
		// away, so the result can still be null.
		CustomLocation location = AppHelper.storage.load("location", CustomLocation.class);
		if (location == null) {
			loadLocation();
			location = AppHelper.storage.load("location", CustomLocation.class);
		}
		return location;
	}

	protected void loadLocation() {
		boolean GPSEnabled = NetworkUtils.isGPSEnabled(getActivity());
		if (GPSEnabled) {
			mLocationHelper.setCurrentLocation(getActivity());
		} else {
			// With GPS off, false is stored under locationState, the same key initLocation checks
			// before prompting.
			AppHelper.storage.save(Boolean.valueOf(false), "locationState");
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.bto_camara || v.getId() == R.id.user_image) {
			multimediaOptionChoice();
		}
	}

	protected void multimediaOptionChoice() {
		String[] items = { getString(R.string.message_option_dialog_take_image),
				getString(R.string.message_option_dialog_take_image_from_camera) };

		AppHelper.dialogManager.showOptionDialog(getActivity(), getResources().getString(R.string.message_tittle_option_dialog_take_image), items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {

				// Index 0 is the gallery entry. Every other index, including the second entry,
				// opens the camera.
				switch (which) {
				case 0:
					// Gallery
					initGallery();
					break;
				default:
					// Camera
					initCamera();
					break;
				}
				dialogInterface.dismiss();
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		}, null, null);
	}

	/**
	 * The screen manager receives the current URI and returns the URI the camera should write to.
	 * onActivityResult later reads that URI to find the captured file.
	 */
	private void initCamera() {
		// Start camera activity pass the url for the file to save the image
		mImageUri = AppHelper.screenManager.startCameraImageCapture(this, mImageUri);
	}

	private void initGallery() {
		// Start gallery activity
		AppHelper.screenManager.startGalleryImageCapture(this);
	}

	private byte[] getArrayBytesFromBitmap() {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Bitmap bitmap = ((BitmapDrawable) mImAvatar.getDrawable()).getBitmap();
		// Quality 100 is JPEG's highest setting, so the upload is as large as JPEG allows for this
		// bitmap.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Super class
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			Uri imageUriSelected;
			// Request code 3 is treated as the camera result. The captured file at mImageUri is
			// sent to the edit screen before it is displayed.
			if (requestCode == 3) {
				// Camera
				if (mImageUri != null) {
					AppHelper.screenManager.startEditImageCapture(this, mImageUri);
					mNewPhoto = true;
					mExistPhoto = true;
					updateDoneButtonCaption();
				}
			} else if (requestCode == ScreenManager.REQUEST_CODE_IMAGE_GALLERY) {
				// If the gallery result carries no data URI, the previous mImageUri is used
				// instead.
				if (data != null && data.getData() != null) {
					imageUriSelected = data.getData();
				} else {
					imageUriSelected = mImageUri;
				}
				AppHelper.screenManager.startEditImageCapture(this, imageUriSelected);
				mNewPhoto = true;
				mImageUri = imageUriSelected;
				mExistPhoto = true;
				updateDoneButtonCaption();
			} else if (requestCode == ScreenManager.REQUEST_CODE_IMAGE_EDIT) {
				// After a successful edit, the returned URI is drawn, or the earlier URI if the
				// result carries no data. The caption is not refreshed here.
				if (data != null && data.getData() != null) {
					imageUriSelected = data.getData();
				} else {
					imageUriSelected = mImageUri;
				}
				putImage(imageUriSelected);
				mImageUri = imageUriSelected;
				mNewPhoto = true;
				mExistPhoto = true;
			}
		} else {
			// On a non-OK result, returning from location settings checks GPS again. A cancelled
			// edit still draws the unedited image, as long as one was chosen.
			if (requestCode == ScreenManager.REQUEST_CODE_LOCATION_SETTINGS) {
				Logger.verb(TAG, "Current location");
				loadLocation();
			} else if (requestCode == ScreenManager.REQUEST_CODE_IMAGE_EDIT) {
				if (mImageUri != null) {
					putImage(mImageUri);
					mExistPhoto = true;
				}
			}
		}
	}

	/**
	 * Picasso loads asynchronously, fits and centre-crops the image to the avatar view, then
	 * applies the circle transform.
	 */
	public void putImage(Uri picture) {
		// Attach the cropped picture to the image view
		Picasso.with(getActivity()).load(picture).fit().centerCrop().transform(new CircleTransform()).into(mImAvatar);
	}

	public void onMessageSuccess(PostUserProfileImageRequest postUserProfileImageRequest) {
		// The same upload result string becomes both the new image URI and the picture URL for the
		// subclass's profile request.
		mImageUri = Uri.parse(postUserProfileImageRequest.getResult());
		launchProfileRequest(postUserProfileImageRequest.getResult());
	}

	public void showProgress(boolean show) {
		// Locks the done item and both text fields while a request runs, and unlocks them
		// afterwards. It must not be called before the options menu exists.
		if (show) {
			// Reset Progress Bar
			mDoneButton.setEnabled(false);
			mProgress.setVisibility(View.VISIBLE);
			mEtFirstName.setEnabled(false);
			mEtDescription.setEnabled(false);
		} else {
			// Reset Progress Bar
			mDoneButton.setEnabled(true);
			mProgress.setVisibility(View.GONE);
			mEtFirstName.setEnabled(true);
			mEtDescription.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Do nothing
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Description
		if (editable == mEtDescription.getEditable()) {
			int countEditText = mEtDescription.getText().length();
			String stringEditText = mEtDescription.getText();
			int remainCharacters = countCharacters - countEditText;
			int numberCharacters;

			numberCharacters = remainCharacters > 0 ? remainCharacters : 0;

			mTvCharacterDescription.setText(String.valueOf(numberCharacters));

			// Text over 200 characters is rejected. The field is reset to the last accepted
			// description and its remembered cursor position, and the error is shown.
			if (countEditText > 200) {
				mEtDescription.setError(getString(R.string.error_invalid_description_lenght));
				mEtDescription.setText(mDescription);
				mEtDescription.setSelection(mPosDescription);
			} else {
				int auxCursorPos = mEtDescription.getSelectionStart();
				// A cursor position of 0 is not recorded, so the previous position is kept for a
				// later revert.
				mPosDescription = auxCursorPos == 0 ? mPosDescription : auxCursorPos;
				mDescription = stringEditText;
			}
			// The flag follows the current field text even when that text was just rejected.
			mExistDescription = !TextUtils.isEmpty(stringEditText.trim());

		} else if (editable == mEtFirstName.getEditable()) {
			int countEditText = mEtFirstName.getText().length();
			// Line breaks are stripped from the stored name, while the 25-character check uses the
			// unstripped length.
			String stringEditText = mEtFirstName.getText().replaceAll("\\r|\\n", "");
			if (countEditText > 25) {
				// Over 25 characters, the error is passed to setErrorWithFadeOutTime with 4000,
				// and the name reverts to the last accepted value and cursor position.
				mEtFirstName.setErrorWithFadeOutTime(getString(R.string.error_invalid_user_name_lenght), 4000);
				mEtFirstName.setText(mDisplayName);
				mEtFirstName.setSelection(mPosFirstName);
			} else {
				int auxCursorPos = mEtFirstName.getSelectionStart();
				mPosFirstName = auxCursorPos == 0 ? mPosFirstName : auxCursorPos;
				mDisplayName = stringEditText;
			}
			mExistName = !TextUtils.isEmpty(stringEditText.trim());
		}

		// Every edit to either field refreshes the caption, because the skip/continue state
		// depends on both flags.
		updateDoneButtonCaption();
	}

	private void downloadProfileImage() {

		// Asks the Graph API for a 200 by 200 picture with redirect set to false, so the reply is
		// JSON with data.url instead of the image itself.
		if (mSession != null && mSession.isOpened()) {
			/* make the API call */
			final Bundle params = new Bundle();
			params.putBoolean("redirect", false);
			params.putString("height", "200");
			params.putString("type", "normal");
			params.putString("width", "200");

			new Request(mSession, "/me/picture", params, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {

					if (response != null) {
						GraphObject graphObject = response.getGraphObject();
						if (graphObject != null) {
							try {
								String userimg = graphObject.getInnerJSONObject().getJSONObject("data").getString("url");
								final String url = userimg;
								// The image download runs on its own thread, since Android does
								// not allow network access on the main thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										final Bitmap bitmap;

										InputStream is = HttpRequest(url);
										try {
											bitmap = BitmapFactory.decodeStream(is);
										} finally {
											if (is != null) {
												try {
													is.close();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										}

										// Skips the update if the fragment is detached. Otherwise
										// the bitmap is applied on the UI thread, which is the
										// only thread allowed to touch views.
										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													mImAvatar.setImageBitmap(GraphicsUtil.getRoundedShape(bitmap));
													mExistPhoto = true;
													updateDoneButtonCaption();
												}
											});

										}
									}
								}).start();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// The raw response is logged whether or not a URL could be parsed.
						Logger.info(TAG, response.getRawResponse());
					}
				}
			}).executeAsync();
		}
	}

	/**
	 * Method that initializes all the location process
	 */
	private void initLocation() {

		CustomLocation location = AppHelper.storage.load("location", CustomLocation.class);
		// A null value means neither the settings prompt nor loadLocation has stored a state yet.
		Boolean isLocationSet = AppHelper.storage.load("locationState", boolean.class);

		// Runs only on the first visit, when neither a location nor a location state has been
		// stored.
		if (location == null && isLocationSet == null) {

			if (!NetworkUtils.isGPSEnabled(getActivity())) {

				final InputProfileFragment fragment = this;

				// Show dialog that GPS is not connected and option to turn on
				// it
				AppHelper.dialogManager.showDialog(getActivity(), getResources().getString(R.string.alert_dialog_gps_on_title), getResources().getString(R.string.alert_dialog_gps_on_message),
						getResources().getString(R.string.alert_dialog_gps_on_positive), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Opens the system location settings for this fragment. On return,
								// onActivityResult calls loadLocation again.
								AppHelper.screenManager.startSettingsLocationScreen(fragment);
							}
						}, getResources().getString(R.string.alert_dialog_gps_on_negative), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Remember that the GPS disabled popup has
								// already been shown.
								AppHelper.storage.save(Boolean.valueOf(false), "locationState");
							}
						}, false);
			}

			// Reinitialises the location helper whether or not GPS is on.
			mLocationHelper = LocationHelper.getInstance();
			mLocationHelper.initLocationClient(getActivity());
		}
	}
}
