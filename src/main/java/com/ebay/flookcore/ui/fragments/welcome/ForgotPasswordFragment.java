/*
 * Shows a screen where the user enters an email address and asks for a password reset. The email
 * is seeded from saved state or from the arguments set by getInstance, and a text watcher enables
 * the reset button only for a non-empty, valid address. Pressing the button sends a
 * UserForgotPasswordRequest with this fragment as the callback. The fragment is registered as a
 * network observer under TAG in onResume and removed in onPause, so replies arrive only while it
 * is resumed. Success opens the login screen with the email filled in; failure is passed to the
 * base class's network handling or shown in a dialog.
 */
package com.ebay.flookcore.ui.fragments.welcome;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.utils.Validation;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.request.UserForgotPasswordRequest;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener, TextWatcher, NetworkCallback {

    private EditText mEtEmail;
    private Button mBtnPassReset;
    private String mEmail;
    private Validation mValidation;
    private ProgressBar mProgress;

    public static ForgotPasswordFragment getInstance(String email) {
        ForgotPasswordFragment myFragment = new ForgotPasswordFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority, so after a rotation the saved email is used; the arguments
        // are read only when no email is held yet.
        if (savedInstanceState != null) {
            mEmail = savedInstanceState.getString("email");
        } else if ((mEmail == null) || (mEmail.equals(""))) {
            // getArguments must be non-null, as it is when the fragment comes from getInstance;
            // the "" default keeps mEmail non-null when the key is missing.
            mEmail = getArguments().getString("email", "");
        }
        mValidation = new Validation(getActivity());
        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.PASSWORD_FORGOTTEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        mProgress = (ProgressBar) rootView.findViewById(R.id.forgotProgress);
        mEtEmail = (EditText) rootView.findViewById(R.id.auth_forgot_pass_edit_email);
        mBtnPassReset = (Button) rootView.findViewById(R.id.auth_button_pass_reset);
        mBtnPassReset.setOnClickListener(this);
        // The watcher is attached before the prefill below, so setText runs validation and a valid
        // prefilled email enables the button.
        mEtEmail.addTextChangedListener(this);
        // The button starts disabled and is enabled only by validateLoginValues.
        mBtnPassReset.setEnabled(false);

        if ((mEmail != null) && (mEmail.length() > 0)) {
            mEtEmail.setText(mEmail);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.auth_forgot_action_bar_title));
        // Registration here is paired with removeTagObserver in onPause, so callbacks reach this
        // fragment only between resume and pause.
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard using the email field's window token so it does not stay open
        // after the screen leaves.
        InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        mImm.hideSoftInputFromWindow(mEtEmail.getWindowToken(), 0);

        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.auth_button_pass_reset) {
            forgotPassword();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // mEmail changes only on submit, so the saved value is the initial or last submitted
        // email, not unsent typing.
        savedInstanceState.putString("email", mEmail);
    }

    private void forgotPassword() {
        // The text is captured at submit time so the login screen opened on success gets the same
        // address that was sent.
        mEmail = mEtEmail.getText().toString();
        showProgress(true);
        /**
         * reset password
         * */
        UserForgotPasswordRequest request = new UserForgotPasswordRequest(mEmail);
        request.sendMessage(this);
    }

    private boolean validate() {
        boolean result = true;
        Validation validation = new Validation(getActivity());

        if (validation.isEmptyField(mEtEmail)) {
            result = false;
        }
        return result;
    }

    /**
     * Replacing the button with the spinner also stops a second tap while a request is running.
     */
    public void showProgress(boolean show) {
        if (show) {
            mBtnPassReset.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mBtnPassReset.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the button state always follows the current text.
        validateLoginValues();
    }

    private void validateLoginValues() {
        String email = mEtEmail.getText().toString();

        // check for email id
        if (email.length() > 0) {
            if (mValidation.isValidEmail(mEtEmail)) {
                mBtnPassReset.setEnabled(true);
            } else {
                mBtnPassReset.setEnabled(false);
            }
        } else {
            mBtnPassReset.setEnabled(false);
        }
    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        // The spinner is reset and login opened only while the activity is live; a late reply to a
        // finishing screen is ignored.
        if ((getActivity() != null) && !getActivity().isFinishing()) {
            showProgress(false);
            AppHelper.screenManager.showLoginScreen(getActivity(), mEmail, null);
        }
    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        showProgress(false);
        // The base class may handle network failures itself; only when it returns false is a
        // dialog shown.
        if (!onNetworkFailureError(api)) {

            // With no server error text, null is passed so that showErrorDialog falls back to its
            // default message.
            if (api.getErrorString() == null) {
                showErrorDialog(null, null);
            } else {
                showErrorDialog(null, api.getErrorString());
            }
        }
    }

    public void showErrorDialog(String title, String message) {
        // The dialog is skipped when the fragment has no activity, is finishing or is detached,
        // since resources and the activity are needed to show it.
        if (!((getActivity() == null) || getActivity().isFinishing() || isDetached())) {
            // A null or empty title or message is replaced by this screen's default failure
            // string, so showErrorDialog(null, null) shows both defaults.
            if ((title == null) || (title.length() == 0)) {
                title = getResources().getString(R.string.forgotPasswordFailureDialogTitle);
            }
            if ((message == null) || (message.length() == 0)) {
                message = getResources().getString(R.string.forgotPasswordFailureDialogMessage);
            }
            /** dialog pops up if the response didn't come from network **/
            AppHelper.dialogManager.showMessage(getActivity(),
                    title, message, getString(R.string.OK));
        }
    }
}
