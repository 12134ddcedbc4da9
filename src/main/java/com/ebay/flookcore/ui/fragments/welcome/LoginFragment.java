/*
 * Signs a user in either with an email and password typed into two fields or through a Facebook
 * session, and both paths meet in doLogin, which hands the credentials to the shared user
 * controller's background login with this fragment as the callback. On the Facebook path, an
 * opened session triggers a Graph "me" request, and the returned email and the session access
 * token go to doLogin in place of username and password. mOnLoginWithFacebook makes that request
 * carry the "FACEBOOK" rel. The controller's callbacks then either leave the screen (pop the back
 * stack when a return fragment was given, otherwise open the feeds screen) or restore the form and
 * show an error. The Facebook UiLifecycleHelper is forwarded the fragment's lifecycle calls and
 * activity results, and the username, password, Facebook flag and return class are kept across
 * recreation in the saved state bundle.
 */
package com.ebay.flookcore.ui.fragments.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.FlookCoreConstants;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.ebay.flookcore.ui.utils.Validation;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.NetworkUtils;

import java.util.Arrays;

/**
 * Login screen with email/password and Facebook login.
 */
public class LoginFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnKeyListener,
		View.OnFocusChangeListener, UserController.LoginStatusCallBack,
		TextView.OnEditorActionListener {
    /**
     * Passed as the rel argument of the background login on the Facebook path; the constants below
     * are the argument and saved-state bundle keys, so getInstance, onCreate and
     * onSaveInstanceState must use the same ones.
     */
    private static final String FACEBOOK_TAG = "FACEBOOK";
    private static final String ON_LOGIN_WITH_FACEBOOK_TAG = "onLoginWithFacebook";
    private static final String PASSWORD_TAG = "password";
    private static final String USERNAME_TAG = "username";
    private static final String TEXT_ALERT_TAG = "textAlert";
    private static final String FRAGMENT_TO_RETURN = "FRAGMENT_TO_RETURN";

    private EditText mEtEmail;
    private EditText mEtPass;
    private ProgressBar mProgress;
    private Button mBtnLogin;
    private TextView mTvSignUp;
    private TextView mTvForgotPass;
    /**
     * Last username used: it prefills the email field, is set from the trimmed field on login or
     * forgot-password, and is saved across recreation.
     */
    private String mUsername;
    private String mPassword;
    /**
     * Chooses the rel value and analytics screen in doLogin, and on an auth error with a message
     * it sends the user to sign-up instead of showing the inline alert.
     */
    private boolean mOnLoginWithFacebook;
    private LoginButton mAuthFBButton;
    private UiLifecycleHelper mUiHelper;
    /**
     * Holds the username that doLogin last sent; it is copied into mUsername on success only on
     * the Facebook path, where it is the Facebook email.
     */
    private String mFacebookUsername;
    /**
     * Taken from the arguments; when non-empty, onCreateView shows it in a toast through
     * showAlert(2).
     */
    private String mTextAlert;
    private TextView mTvTextAlert;
    private Validation mValidation;
    private View mSeparator;
    private View mLlProgress;
    private View mLlViewLoginUsingEmail;
    /**
     * When non-null, a successful login pops the back stack instead of opening the feeds screen;
     * it is also handed to the sign-up screen.
     */
    private Class<?> mFragmentToReturn;

    /**
     * Given to UiLifecycleHelper so that every Facebook session state change is routed to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * A null fragmentToReturn leaves its key out of the bundle, so onCreate reads null and a
     * successful login opens the feeds screen.
     */
    public static LoginFragment getInstance(String textAlert, Class<?> fragmentToReturn) {
        LoginFragment myFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(TEXT_ALERT_TAG, textAlert);
        if (fragmentToReturn != null) {
            args.putSerializable(FRAGMENT_TO_RETURN, fragmentToReturn);
        }

        myFragment.setArguments(args);

        return myFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getSerializable returns null when getInstance left the key out.
            mFragmentToReturn = (Class<?>) getArguments().getSerializable(FRAGMENT_TO_RETURN);
        }

        // The helper must exist before onResume, onPause, onDestroy, onSaveInstanceState and
        // onActivityResult, which all forward to it.
        mUiHelper = new UiLifecycleHelper(getActivity(), callback);
        mUiHelper.onCreate(savedInstanceState);


        if (savedInstanceState != null) {
            mUsername = savedInstanceState.getString(USERNAME_TAG);
            mPassword = savedInstanceState.getString(PASSWORD_TAG);
            mOnLoginWithFacebook = savedInstanceState.getBoolean(ON_LOGIN_WITH_FACEBOOK_TAG);
            // On recreation, the saved value replaces the one read from the arguments above.
            mFragmentToReturn = (Class<?>) savedInstanceState.getSerializable(FRAGMENT_TO_RETURN);
        } else {
            // On a fresh start, any active Facebook session is closed and its token cleared, so a
            // session opened earlier is not reused to log in.
            closeFacebookSession();
        }
        // Prefill runs only when nothing was restored. A logged-in email user gets the stored
        // username, and a Facebook user gets an empty string, which onCreateView does not put in
        // the field.
        if ((mUsername == null || mUsername.length() == 0)) {
            if (AppHelper.userController.isLoggedIn() && AppHelper.userController.getProfile().getLoggedInUsername() != null && AppHelper.userController.getProfile().getLoggedInUsername().length() > 0) {
                if (AppHelper.userController.isLoggedInFacebook()) {
                    mUsername = "";
                } else {
                    mUsername = AppHelper.userController.getProfile().getLoggedInUsername();
                }
            }
        }

        if (getArguments() != null) {
            mTextAlert = getArguments().getString(TEXT_ALERT_TAG);
        }

        // Used by validate, validateLoginValues and onKey to check the two fields.
        mValidation = new Validation(this.getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
        mEtEmail = (EditText) rootView.findViewById(R.id.auth_edit_email);
        mEtPass = (EditText) rootView.findViewById(R.id.auth_edit_password);
        mTvForgotPass = (TextView) rootView.findViewById(R.id.auth_text_forgot_password);
        mTvSignUp = (TextView) rootView.findViewById(R.id.auth_text_switch_sign_up);
        mBtnLogin = (Button) rootView.findViewById(R.id.auth_button_log_in);
        mAuthFBButton = (LoginButton) rootView.findViewById(R.id.auth_fb_button);
        mSeparator = rootView.findViewById(R.id.separator_layout);
        mTvTextAlert = (TextView) rootView.findViewById(R.id.tv_text_sent_email_forgot_password);
        mLlProgress = rootView.findViewById(R.id.frame_layout_progress);
        mLlViewLoginUsingEmail = rootView.findViewById(R.id.view_login_using_email);


        // The button starts disabled, and only validateLoginValues enables it, once the email is
        // valid and the password has at least six characters.
        mBtnLogin.setEnabled(false);
        mBtnLogin.setOnClickListener(this);
        mTvForgotPass.setOnClickListener(this);
        mTvSignUp.setOnClickListener(this);
        // Both fields share this fragment as text watcher, focus listener and key listener, so
        // each edit or focus change reruns validateLoginValues; only the password field handles
        // the keyboard Go action.
        mEtEmail.addTextChangedListener(this);
        mEtEmail.setOnFocusChangeListener(this);
        mEtEmail.setOnKeyListener(this);
        mEtPass.addTextChangedListener(this);
        mEtPass.setOnFocusChangeListener(this);
        mEtPass.setOnEditorActionListener(this);
        mEtPass.setOnKeyListener(this);

        if (mUsername != null && mUsername.length() > 0) {
            mEtEmail.setText(mUsername);
        }

        if (mPassword != null && mPassword.length() > 0) {
            mEtPass.setText(mPassword);
        }

        // A non-empty text alert from the arguments is shown as a toast.
        if (mTextAlert != null && mTextAlert.length() > 0) {
            // confirm email alert
            showAlert(2);
        }

        // The email that onSessionStateChange reads from the Graph user depends on these read
        // permissions.
        mAuthFBButton.setReadPermissions(Arrays.asList(FlookCoreConstants.FACEBOOK_PERMISSIONS));

        // Makes the Facebook login result arrive in this fragment's onActivityResult, which
        // forwards it to the helper.
        mAuthFBButton.setFragment(this);

        return rootView;

    }

    /**
     * Does nothing when there is no active session; called on a fresh start, when Facebook returns
     * no email, and after an unknown auth error.
     */
    public void closeFacebookSession() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
        // Only an opened session starts a login; the work is posted to the UI thread because
        // showProgress changes views.
        if (state.isOpened()) {
            // Request user data and show the results
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fullscreen progress hides the email form while the Graph request and the
                    // login run.
                    showProgress(true, true);

                    Request request = Request.newMeRequest(session,
                            new Request.GraphUserCallback() {
                                @Override
                                public void onCompleted(GraphUser user, Response response) {
                                    // If the user and its email are available
                                    if (user != null && user.asMap() != null && user.asMap().get("email") != null) {
                                        String email = user.asMap().get("email").toString(); // Email
                                        // The access token is sent in the password slot of
                                        // doLogin.
                                        String token = Session.getActiveSession().getAccessToken(); // Token
                                        // This must be set before doLogin, which picks the
                                        // "FACEBOOK" rel and analytics screen from it.
                                        mOnLoginWithFacebook = true;
                                        doLogin(email, token);

                                    } else {
                                        closeFacebookSession();
                                        showProgress(false, false);
                                    }
                                }
                            });

                    // Runs the request in the background; onCompleted above receives the result.
                    request.executeAsync();
                }
            });

        } else if (state.isClosed()) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();
        getActivity().setTitle(getString(R.string.auth_login_action_bar_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard for both fields before the helper is paused.
        InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        mImm.hideSoftInputFromWindow(mEtPass.getWindowToken(), 0);
        mImm.hideSoftInputFromWindow(mEtEmail.getWindowToken(), 0);
        mUiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int btn_id = v.getId();

        if (btn_id == R.id.auth_button_log_in) {
            // LOGIN_BEGIN is tracked on every tap, even when validation then fails.
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.LOGIN, AnalyticsTracker.EventAction.LOGIN_BEGIN, "", 1);
            if (validate()) {
                launchLogInFlow();
            }

        } else if (btn_id == R.id.auth_text_forgot_password) {
            // The trimmed email is saved and passed to prefill the forgot-password screen.
            mUsername = mEtEmail.getText().toString().trim();
            AppHelper.screenManager.showForgotPasswordScreen(getActivity(), mUsername);

        } else if (btn_id == R.id.auth_text_switch_sign_up) {
            AppHelper.screenManager.showSignUpScreen(getActivity(), mFragmentToReturn);
        }
    }

    /**
     * Validates the ui login fields
     *
     * @return <code>true</code> if field is valid
     */
    public boolean validate() {
        // Every check runs even after one fails: false when the email is empty, or the password is
        // empty or of invalid length.
        boolean result = true;

        if (mValidation.isEmptyField(mEtEmail)) {
            result = false;
        }
        if (mValidation.isEmptyField(mEtPass)) {
            result = false;
        } else if (!mValidation.isValidPasswordLength(mEtPass)) {
            result = false;
        } else {
            // Only a non-empty password of valid length clears the password field's compound
            // drawables.
            mEtPass.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return result;
    }

    /***
     * Show the progress bar
     */
    public void showProgress(boolean show, boolean fullscreen) {
        // Non-fullscreen mode keeps the form visible but disabled and swaps the login button for
        // the spinner; hiding always restores the whole form, however it was shown.
        if (show) {
            if (fullscreen) {
                mLlProgress.setVisibility(View.VISIBLE);
                mLlViewLoginUsingEmail.setVisibility(View.GONE);
            }
            mBtnLogin.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
            mTvSignUp.setClickable(false);
            mTvForgotPass.setClickable(false);
            mAuthFBButton.setClickable(false);
            mEtEmail.setEnabled(false);
            mEtPass.setEnabled(false);

        } else {
            mLlProgress.setVisibility(View.GONE);
            mLlViewLoginUsingEmail.setVisibility(View.VISIBLE);
            mBtnLogin.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            mTvSignUp.setClickable(true);
            mTvForgotPass.setClickable(true);
            mAuthFBButton.setClickable(true);
            mEtEmail.setEnabled(true);
            mEtPass.setEnabled(true);
        }
    }

    /**
     * The separator is hidden and shown together with the Facebook button.
     */
    public void hideFacebookButton(boolean hide) {

        if (hide) {
            mAuthFBButton.setVisibility(View.GONE);
            mSeparator.setVisibility(View.GONE);
        } else {
            mAuthFBButton.setVisibility(View.VISIBLE);
            mSeparator.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Action that starts the email login flow
     */
    public void launchLogInFlow() {
        // Hides the keyboard before the inline progress replaces the login button.
        AppHelper.screenManager.hideSoftKeyboard(getActivity());

        showProgress(true, false);
        // The trimmed values are kept in fields, so they are saved and put back in the inputs
        // after recreation.
        mUsername = mEtEmail.getText().toString().trim();
        mPassword = mEtPass.getText().toString().trim();

        doLogin(mUsername, mPassword);
    }

    private void doLogin(String username, String password) {
        // hide alerts
        showAlert(0);

        // rel stays empty for email login and is "FACEBOOK" otherwise.
        String rel = "";
        // The Facebook flag picks both the rel value and the analytics screen.
        if (mOnLoginWithFacebook) {
            AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.LOGIN_FACEBOOK);
            rel = FACEBOOK_TAG;
        } else {
            AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.LOGIN_EMAIL);
        }

        // Records the username sent, which on the Facebook path is the email read from the Graph
        // user.
        mFacebookUsername = username;

        // The result comes back through onStepSucces or onError on this fragment.
        AppHelper.userController.backgroundLogin(username, password, rel, this);

    }

    /**
     * Shows or hides one of the alerts that are displayed on the sign in screen
     *
     * @param type 0 hides the alerts, 1 shows the login failed alert, 2 shows the confirm email alert
     */
    public void showAlert(int type) {

        // 0 hides, 1 shows the inline failure alert, 2 shows a toast; any other value does
        // nothing.
        switch (type) {
            case 0:
                mTvTextAlert.setVisibility(View.GONE);
                break;
            case 1:
                // getString and getResources need an attached fragment, and a login result can
                // arrive after detachment.
                if (isAdded()) {
                    // Show a normal alert with the login failed text
                    mTvTextAlert.setVisibility(View.VISIBLE);
                    mTvTextAlert.setText(getString(R.string.error_invalid_email_password_incorrect));
                    mTvTextAlert.setBackgroundColor(getResources().getColor(
                            R.color.login_custom_dialog_alert_background));
                    TableLayout.LayoutParams params = new TableLayout.LayoutParams();
                    // setMargins takes pixels, so the alert gets 15 pixels on each side.
                    params.setMargins(15, 15, 15, 15);
                    mTvTextAlert.setLayoutParams(params);

                    // Both fields are marked; validateLoginValues clears these errors on the next
                    // edit or focus change.
                    mEtEmail.setError(getResources().getString(R.string.error_field_incorrect));
                    mEtPass.setError(getResources().getString(R.string.error_field_incorrect));
                }
                break;
            case 2:
                // The string resource is formatted with mTextAlert as its argument.
                Toast.makeText(getActivity(), getString(R.string.auth_text_sent_email_forgot_password, mTextAlert), Toast.LENGTH_SHORT).show();
                break;
        }

    }


    @Override
    public void onStepSucces(UserController.LoginStep currentStep) {
        // Intermediate login steps are ignored; only FINISH_STEP leaves the screen.
        if (currentStep == UserController.LoginStep.FINISH_STEP) {
            loginUserAndStartNextFragment();
        }
    }

    @Override
    public void onError(UserController.ErrorStep currentStep, ClassifiedsApi api, NetworkCallback retryCallback) {
        // The form is restored first for every kind of error.
        showProgress(false, false);

        // When onNetworkFailureError returns true, nothing more is done here.
        if (!onNetworkFailureError(api)) {

            // An auth error with an error string sends Facebook users to sign-up and shows email
            // users the inline alert; one without a string shows a generic dialog.
            if (currentStep == UserController.ErrorStep.AUTH_ERROR) {
                // Specifics Login errors
                if (api.getErrorString() != null) {
                    if (mOnLoginWithFacebook) {
                        // Reset so the next attempt is treated as an email login.
                        mOnLoginWithFacebook = false;
                        AppHelper.screenManager.showSignUpScreen(getActivity(), true, mFragmentToReturn);

                    } else {
                        // Show the login failed alert
                        showAlert(1);
                        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.LOGIN, AnalyticsTracker.EventAction.LOGIN_FAIL, AnalyticsTracker.EventAction.LOGIN_FAIL.getValue(), 1);
                    }

                } else {
                    // Unknown Login error
                    showErrorDialog(null, null);
                    // After the generic dialog, the Facebook flag is reset, the session closed and
                    // the Facebook button shown again, so either login method can be retried.
                    mOnLoginWithFacebook = false;
                    closeFacebookSession();
                    hideFacebookButton(false);

                }

            } else if (currentStep == UserController.ErrorStep.WATCHLIST_ERROR) {
            }
        }
    }

    public void showErrorDialog(String title, String message) {
        // A null or empty title or message falls back to the default failure strings;
        // showErrorDialog(null, null) shows both defaults.
        String dialogTitle = (title == null || title.length() == 0) ? getString(R.string.loginFailureDialogTitle) : title;
        String dialogMessage = (message == null || message.length() == 0) ? getString(R.string.loginFailureDialogMessage)
                : message;

        // Every error dialog also tracks LOGIN_FAIL.
        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.LOGIN, AnalyticsTracker.EventAction.LOGIN_FAIL, AnalyticsTracker.EventAction.LOGIN_FAIL.getValue(), 1);
        AppHelper.dialogManager.showMessage(getActivity(),
                dialogTitle,
                dialogMessage,
                getString(R.string.OK));
    }

    /**
     * Runs once the controller reports FINISH_STEP.
     */
    private void loginUserAndStartNextFragment() {

        if (mOnLoginWithFacebook) {
            // On the Facebook path, mUsername takes the email that was sent as the username.
            mUsername = mFacebookUsername;
        }

        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.LOGIN, AnalyticsTracker.EventAction.LOGIN_SUCCESS, "", 1);

        // Navigation is skipped when the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mFragmentToReturn != null) {
                // With a return fragment, popping the back stack returns to the screen that opened
                // the login.
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                AppHelper.screenManager.showMyFeedsScreen(getActivity());
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mUiHelper.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones onCreate reads back.
        savedInstanceState.putString(USERNAME_TAG, mUsername);
        savedInstanceState.putString(PASSWORD_TAG, mPassword);
        savedInstanceState.putBoolean(ON_LOGIN_WITH_FACEBOOK_TAG, mOnLoginWithFacebook);
        savedInstanceState.putSerializable(FRAGMENT_TO_RETURN, mFragmentToReturn);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_FIRST_USER result with no network shows the network error dialog; the helper
        // still receives every result.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            if (!NetworkUtils.networkAvailable(this.getActivity())) {
                AppHelper.dialogManager.showMessage(this.getActivity(),
                        getString(R.string.title_network_error_dialog),
                        getString(R.string.message_network_error_dialog),
                        getString(R.string.OK));
            }
        }
        mUiHelper.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void afterTextChanged(Editable s) {
        // Every change to either field re-runs the checks.
        validateLoginValues();
    }


    private void validateLoginValues() {

        // Clears the errors that showAlert(1) put on the fields.
        mEtEmail.setError(null);
        mEtPass.setError(null);
        String email = mEtEmail.getText().toString();
        String pass = mEtPass.getText().toString();

        if (mValidation.isValidEmail(mEtEmail)) {
            mEtEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.validation_check, 0);
        } else {
            mEtEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The six-character limit is written here and is separate from isValidPasswordLength,
        // which validate uses.
        if (email.length() > 0 && mValidation.isValidEmail(mEtEmail) && pass.length() >= 6) {
            //track new user how many times he tries to login
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.LOGIN, AnalyticsTracker.EventAction.LOGIN_ATTEMPT, "", 1);
            mBtnLogin.setEnabled(true);
        } else {
            mBtnLogin.setEnabled(false);
        }


        if (!TextUtils.isEmpty(pass)) {
            if (!mValidation.isValidPasswordLength(mEtPass)) {
                return;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Only the Go action is handled; any other action returns false so the default handling
        // runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            if (validate()) {
                launchLogInFlow();
                handled = true;
            }
        }
        return handled;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus.
        validateLoginValues();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        mEtEmail.getText().toString();

        // Only the email field updates its check icon; returning false lets the key still reach
        // the field.
        if (v.getId() == R.id.auth_edit_email) {
            if (mValidation.isValidEmail(mEtEmail)) {
                mEtEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.validation_check, 0);
            } else {
                mEtEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        return false;
    }
}
