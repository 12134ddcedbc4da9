/*
 * Lets the user set the contact phone for the ad being posted while showing the profile email.
 * onResume picks the starting phone from the logged-in profile, then from the shared ad data, and
 * decides whether the field opens for editing. The text watcher re-checks the input on every
 * change, swapping the check or cross mark, the phone icon and the save item's enabled state.
 * Saving writes the trimmed number into the shared ad data and leaves the screen. Validation only
 * touches the save item after onCreateOptionsMenu has stored the menu.
 */
package com.ebay.flookcore.ui.fragments.postad;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.network.manager.networking.model.PostAdData;

/**
 * {@link PostAdContactMethodFragment} displays the means of being contacted by
 * a user, phone number and email.
 * 
 * The entered phone number is stored in the ad being posted once the user
 * saves it.
 */
public class PostAdContactMethodFragment extends BaseFragment implements
		TextWatcher {
	/**
	 * Set to true only in onResume when a profile or ad phone was found; it picks the phone icon
	 * and whether the placeholder text is enabled.
	 */
	private boolean isCurrentPhoneSet = false;

	private ImageView mIvIconPhone;

	private Drawable mPhoneEnabledDrawable;
	private Drawable mPhoneDisabledDrawable;

	private TextView mPhonePlaceHolderText;
	private EditText mEtEditPhone;
	private TextView mEmail;
	private Menu mMenuOnActionBar;

	/**
	 * Bundle keys used by onSaveInstanceState and onCreate to carry the three strings across
	 * recreation.
	 */
	private static final String SAVED_IN_APP_MESSAGING = "inAppMessaging";
	private static final String SAVED_PHONE_NUMBER = "phoneNumber";
	private static final String SAVED_EMAIL = "email";
	/**
	 * Ad phone values equal to this text count as no phone in onResume.
	 */
	private static final String DEFAULT_PHONE_NUMBER = "optional";

	private String inAppMessaging;
	private String email;
	private String phoneNumber;

	public static PostAdContactMethodFragment getInstance() {
		return new PostAdContactMethodFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(SAVED_IN_APP_MESSAGING, inAppMessaging);
		outState.putString(SAVED_EMAIL, email);
		outState.putString(SAVED_PHONE_NUMBER, phoneNumber);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start gets empty strings instead of nulls.
		if (savedInstanceState != null) {
			inAppMessaging = savedInstanceState
					.getString(SAVED_IN_APP_MESSAGING);
			email = savedInstanceState.getString(SAVED_EMAIL);
			phoneNumber = savedInstanceState.getString(SAVED_PHONE_NUMBER);

		} else {
			inAppMessaging = "";
			email = "";
			phoneNumber = "";
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(
				R.layout.fragment_post_ad_contact_method, container, false);

		mIvIconPhone = (ImageView) rootView
				.findViewById(R.id.contact_method_phone_imageview);

		mEmail = (TextView) rootView.findViewById(R.id.contact_method_email);
		mPhonePlaceHolderText = (TextView) rootView
				.findViewById(R.id.contact_method_phone_text_view);
		mEtEditPhone = (EditText) rootView
				.findViewById(R.id.contact_method_phone_edit_text);
		mEtEditPhone
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(final TextView v,
							final int id, final KeyEvent event) {
						// Only the action bits of the id are compared, so Done is recognised
						// whatever flags come with it. Every action returns true and is treated as
						// consumed.
						switch (id & EditorInfo.IME_MASK_ACTION) {
						case EditorInfo.IME_ACTION_DONE:
							AppHelper.screenManager.hideSoftKeyboard(
									getActivity());
							// The read-only text only copies the input when it is exactly 10
							// characters long.
							if (isValidPhone()) {
								mPhonePlaceHolderText.setText(mEtEditPhone
										.getText());
							}
							break;
						default:
							break;
						}
						return true;
					}
				});

		mEtEditPhone.addTextChangedListener(this);

		return rootView;
	}

	public void onResume() {
		super.onResume();
		getActivity().setTitle(
				getResources().getString(R.string.contact_method_title));
		// The drawables must be loaded before the setText calls below, because each setText runs
		// afterTextChanged, which reads them.
		mPhoneEnabledDrawable = getResources().getDrawable(
				R.drawable.icon_cont_phone_dark);

		mPhoneDisabledDrawable = getResources().getDrawable(
				R.drawable.icon_cont_phone_light);
		PostAdData postAdData = AppHelper.postAdController.getPostAd();
		// A logged-in user's profile phone comes first. The ad's phone is the fallback, and with
		// neither the field opens empty and editable.
		if (AppHelper.userController.isLoggedIn()
				|| AppHelper.userController.isLoggedInFacebook()) {
			if (AppHelper.userController.getProfile().getEmail() != null) {
				mEmail.setText(AppHelper.userController.getProfile()
						.getEmail());
			}
			// The literal text "null" is treated the same as a missing phone.
			if (AppHelper.userController.getProfile().getPhoneNumer() != null
					&& !AppHelper.userController.getProfile()
							.getPhoneNumer().equalsIgnoreCase("null"))
			// Contact phone number from the user profile
			{
				mPhonePlaceHolderText.setText(AppHelper.userController
						.getProfile().getPhoneNumer());
				mEtEditPhone.setText(AppHelper.userController.getProfile()
						.getPhoneNumer());
				isCurrentPhoneSet = true;
				onPhoneButtonToggle();
				// A profile phone is shown read-only, with the edit field hidden.
				setPhoneEditMode(false);
			} else if (postAdData != null
					&& postAdData.getPhoneSupported() != null
					&& postAdData.getPhoneSupported().length() > 1
					&& !postAdData.getPhoneSupported().equals(
							DEFAULT_PHONE_NUMBER)
					&& !postAdData.getPhoneSupported().equalsIgnoreCase("null"))
			// Contact phone number from the Ad
			{
				mPhonePlaceHolderText.setText(postAdData.getPhoneSupported());
				mEtEditPhone.setText(postAdData.getPhoneSupported());
				isCurrentPhoneSet = true;
				onPhoneButtonToggle();
				setPhoneEditMode(true);
			} else {
				// The toggle comes before edit mode here, as when a phone is set, so the
				// showSoftKeyboard call runs after the toggle's hideSoftKeyboard call.
				onPhoneButtonToggle();
				setPhoneEditMode(true);
			}
		} else if (postAdData != null
				&& postAdData.getPhoneSupported() != null
				&& postAdData.getPhoneSupported().length() > 1
				&& !postAdData.getPhoneSupported().equals(DEFAULT_PHONE_NUMBER)
				&& !postAdData.getPhoneSupported().equalsIgnoreCase("null"))
		// Contact phone number from the Ad
		{
			// Without a login only the ad phone is used, and the "null" text is filtered here too.
			mPhonePlaceHolderText.setText(postAdData.getPhoneSupported());
			mEtEditPhone.setText(postAdData.getPhoneSupported());
			isCurrentPhoneSet = true;
			onPhoneButtonToggle();
			setPhoneEditMode(true);
		} else {
			onPhoneButtonToggle();
			setPhoneEditMode(true);
		}
	}

	/**
	 * Puts a green check at the right end of the edit field.
	 */
	private void setValidPhone() {
		mEtEditPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.icon_check_green, 0);
	}

	public void removeCheck() {
		mEtEditPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	/**
	 * Switches between the editable field, which takes focus and opens the keyboard, and the
	 * read-only placeholder text.
	 */
	private void setPhoneEditMode(final boolean show) {
		if (show) {
			mEtEditPhone.setVisibility(View.VISIBLE);
			mPhonePlaceHolderText.setVisibility(View.GONE);
			mEtEditPhone.requestFocus();
			AppHelper.screenManager.showSoftKeyboard(getActivity(),
					mEtEditPhone);
		} else {
			mEtEditPhone.clearFocus();
			mEtEditPhone.setVisibility(View.GONE);
			mPhonePlaceHolderText.setVisibility(View.VISIBLE);
		}
	}

	public void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		inflater.inflate(R.menu.menu_contact_methods, menu);
		// Save starts disabled, and the menu is kept so the text checks can enable it later.
		menu.findItem(R.id.save_menu_item).setEnabled(false);
		mMenuOnActionBar = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		final int itemId = item.getItemId();
		// Save stores the phone and then leaves the screen, in that order, so the ad is updated
		// before navigation.
		if (itemId == R.id.save_menu_item) {
			savePhone();
			AppHelper.screenManager.backFromContactMethodScreen(
					getActivity());
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Hides the keyboard, updates the icon and placeholder from isCurrentPhoneSet, then re-checks
	 * save.
	 */
	private void onPhoneButtonToggle() {
		AppHelper.screenManager.hideSoftKeyboard(getActivity());
		mPhonePlaceHolderText.setEnabled(isCurrentPhoneSet);
		mIvIconPhone
				.setImageDrawable(isCurrentPhoneSet ? mPhoneEnabledDrawable
						: mPhoneDisabledDrawable);
		shouldAllowSave();
	}

	private void shouldAllowSave() {
		// This check enables save for any untrimmed length of 10 or more. afterTextChanged, by
		// contrast, needs exactly 10 trimmed characters or an empty field.
		final boolean enabled = mEtEditPhone.getText().toString().length() >= 10;
		if (mMenuOnActionBar != null) {
			MenuItem saveMenuItem = mMenuOnActionBar
					.findItem(R.id.save_menu_item);
			saveMenuItem.setEnabled(enabled);
		}
	}

	private void savePhone() {
		// Writes into the ad object shared through the controller, not a copy kept by this
		// fragment.
		PostAdData postAdData = AppHelper.postAdController.getPostAd();
		if (mEtEditPhone.getText() != null) {
			postAdData.setPhoneSupported(mEtEditPhone.getText().toString()
					.trim());
			postAdData.setChanged(true);
			// A draft is auto-saved only when the controller already holds an auto-saved ad.
			if (AppHelper.postAdController.getPostAdAutoSaved() != null) {
				AppHelper.postAdController.autoSaveDraft();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The mark and icon are reset first, so each branch below only has to add what applies.
		removeCheck();
		mIvIconPhone.setImageDrawable(mPhoneDisabledDrawable);

		if (mMenuOnActionBar != null) {
			MenuItem saveMenuItem = mMenuOnActionBar
					.findItem(R.id.save_menu_item);
			// Examples of trimmed length: 10 gives a check, an enabled icon and save on; 11 gives
			// a cross and save off; 0 gives save on, which stores an empty phone; 9 just turns
			// save off.
			if (isValidPhone()) {
				mIvIconPhone.setImageDrawable(mPhoneEnabledDrawable);
				setValidPhone();
				saveMenuItem.setEnabled(true);
			} else if (mEtEditPhone.getText().toString().trim().length() > 10) {
				saveMenuItem.setEnabled(false);
				mEtEditPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.validation_x, 0);
			} else if (mEtEditPhone.getText().toString().trim().length() == 0) {
				saveMenuItem.setEnabled(true);
				mIvIconPhone.setImageDrawable(mPhoneDisabledDrawable);
				removeCheck();
			} else {
				saveMenuItem.setEnabled(false);
			}
		}

	}

	/**
	 * Valid means exactly 10 characters after trimming; the characters themselves are not checked.
	 */
	public boolean isValidPhone() {
		if (mEtEditPhone.getText().toString().trim().length() == 10) {
			return true;
		} else {
			return false;
		}
	}
}
