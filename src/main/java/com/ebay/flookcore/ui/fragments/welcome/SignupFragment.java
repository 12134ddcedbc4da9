/*
 * Registers a new account, either from the typed email and password or from a Facebook login, then
 * logs in in the background and moves on. The email path runs onClick, validate, launchSignUp and
 * signUp. The Facebook path runs the session callback, onSessionStateChange, a Graph "me" request
 * and then signUp. Both paths end in this fragment's network onSuccess/onError, then in
 * UserController's onStepSucces/onError. The flags mOnSignUpWithFacebook and
 * mOnLoginWithFacebookAlreadyRegisted record which path is active across these asynchronous
 * callbacks. They are saved with the entered values across recreation.
 */
package com.ebay.flookcore.ui.fragments.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AnalyticsTracker.EventAction;
import com.ebay.flookcore.app.AnalyticsTracker.EventCategory;
import com.ebay.flookcore.app.AnalyticsTracker.ScreenName;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.FlookCoreConstants;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.app.controllers.UserController.ErrorStep;
import com.ebay.flookcore.app.controllers.UserController.LoginStep;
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
import com.network.manager.networking.request.SignUpRequest;

import java.util.Arrays;

/**
 * Acts as its own text watcher, key listener, network callback, login-status callback and click
 * listener, so every asynchronous result lands back in this instance.
 */
public class SignupFragment extends BaseFragment implements TextWatcher, OnKeyListener,
		NetworkCallback, UserController.LoginStatusCallBack, OnClickListener {

    /**
     * Sent as the rel value for Facebook sign-up and for Facebook logins.
     */
    public static final String FACEBOOK_TAG = "FACEBOOK";
    /**
     * The rel value sent when signing up from the email form.
     */
    private static final String KIJIJI_TAG = "KIJIJI";
    private static final String FRAGMENT_TO_RETURN = "FRAGMENT_TO_RETURN";
    /**
     * Bundle keys written in onSaveInstanceState and read in restoreValues; both places must use
     * the same keys.
     */
    private static final String FIRTS_NAME_TAG = "firtsName";
	private static final String EMAIL_TAG = "email";
	private static final String PASSWORD_TAG = "password";
	private static final String AGREEMENT_TAG = "agreement";
	private static final String SHOW_ALERT_TAG = "showAlert";
	private static final String SIGNUP_FACEBOOK_TAG = "SIGNUP_FACEBOOK_TAG";
	private static final String LOGIN_FACEBOOK_TAG = "LOGIN_FACEBOOK_TAG";


	private ProgressBar mProgress;
	
	/**
	 * Set just before a Facebook sign-up is sent and cleared by onSuccess or by
	 * onError(SignUpRequest). It picks the login rel and whether a failure falls back to a login.
	 */
	private boolean mOnSignUpWithFacebook;
	/**
	 * Raised when a failed Facebook sign-up falls back to a login. On FINISH_STEP it sends the
	 * user to the return screen instead of profile creation. AUTH_ERROR clears it.
	 */
	private boolean mOnLoginWithFacebookAlreadyRegisted;
	
	private EditText mEtEmail, mEtPassword;
	private Button mBtoSignUp;
	private LoginButton mAuthFBButton;
	/**
	 * Copied from the checkbox only when login finishes, and pushed back into the checkbox in
	 * onCreateView.
	 */
	private boolean mIsAgreementChecked = false;
	private Validation mValidation = null;
	private View mLlProgress, mLlViewLoginUsingEmail;
	private View mSeparator;
	/**
	 * Screen class to go back to after login. When it is null, the fallback login opens the feeds
	 * screen.
	 */
	private Class<?> mFragmentToReturn;
	
	/**
	 * The last credentials sent with signUp; onSuccess and the Facebook fallback reuse them for
	 * backgroundLogin, so they must be set before signUp is called.
	 */
	private String mFirstName, mEmail, mPassword;
	private CheckBox mChkAgreement;
	private TextView mTextAlert, mTextNeverPost;
	private boolean mShowAlert;
	private UiLifecycleHelper mUiHelper;

	/**
	 * A null return class is simply not stored, so getSerializable yields null for it in onCreate.
	 */
	public static SignupFragment getInstance(boolean showAlert, Class<?> fragmentToReturn) {
        SignupFragment myFragment = new SignupFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_ALERT_TAG, showAlert);
        if(fragmentToReturn != null){
        	args.putSerializable(FRAGMENT_TO_RETURN, fragmentToReturn);
        }
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The callback field is set by its initializer when the instance is built, so it is
		// non-null here; the helper then reports session changes through it.
		mUiHelper = new UiLifecycleHelper(getActivity(), callback);
		mUiHelper.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a recreated fragment keeps what was
        // entered or received from Facebook.
        if(savedInstanceState!=null){
        	restoreValues(savedInstanceState);
        } else if(getArguments() != null){
        	mShowAlert = getArguments().getBoolean(SHOW_ALERT_TAG,false);
        	mFragmentToReturn = (Class<?>) getArguments().getSerializable(FRAGMENT_TO_RETURN);
        }
        // Only on a fresh start is any active Facebook session closed and its token cleared. A
        // Facebook sign-up then starts only from a new login, while a recreated fragment leaves
        // the session alone.
        if(savedInstanceState == null){
         closeFacebookSession();
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        mProgress = (ProgressBar) view.findViewById(R.id.signup_progress);
        mEtEmail = (EditText) view.findViewById(R.id.auth_edit_email);
        mEtPassword = (EditText) view.findViewById(R.id.auth_edit_password);
        mBtoSignUp = (Button) view.findViewById(R.id.auth_button_signup);
        mChkAgreement = (CheckBox) view.findViewById(R.id.chk_agreement);
        mLlProgress = view.findViewById(R.id.frame_layout_progress);
        mLlViewLoginUsingEmail = view.findViewById(R.id.view_login_using_email);
        mAuthFBButton = (LoginButton) view.findViewById(R.id.auth_button_facebook);
        mSeparator = view.findViewById(R.id.separator_layout);
        mTextAlert = (TextView) view.findViewById(R.id.tv_text_signup_from_login);
        mTextNeverPost = (TextView) view.findViewById(R.id.tv_never_post);
        // setFragment routes the Facebook login result to this fragment's onActivityResult, which
        // forwards it to mUiHelper.
        mAuthFBButton.setReadPermissions(Arrays.asList(FlookCoreConstants.FACEBOOK_PERMISSIONS));
        mAuthFBButton.setFragment(this);
        mValidation = new Validation(getActivity());
        mEtEmail.addTextChangedListener(this);
        mEtEmail.setOnKeyListener(this);
        mEtPassword.addTextChangedListener(this);
        
        // The button starts disabled and only validateSignupValues enables it. Restoring text
        // below fires the watcher, so restored values are re-checked.
        mBtoSignUp.setEnabled(false);
        mBtoSignUp.setOnClickListener(this);
        if(mEmail!=null && mEmail.length()>0) mEtEmail.setText(mEmail);
        if(mPassword!=null && mPassword.length()>0) mEtPassword.setText(mPassword);
        if(mIsAgreementChecked){
        	mChkAgreement.setChecked(true);
        }
       
        
        return view;
    }
	
	
	/**
	 * Acts only when the session is open; a closed state does nothing. The work is posted to the
	 * UI thread because it changes views. A user without an email closes the session and restores
	 * the form instead of signing up.
	 */
	private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Full-screen progress hides the whole email form while the Facebook profile
					// is fetched.
					showProgress(true, true);
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null && user.asMap() != null && user.asMap().get("email") != null) {
								mOnSignUpWithFacebook = true;

								mFirstName = user.getFirstName();
								mEmail = user.asMap().get("email").toString();
								// The Facebook access token serves as the password for Facebook sign-ups
								mPassword =  Session.getActiveSession().getAccessToken();

								SignupFragment.this.signUp(mEmail, mPassword,FACEBOOK_TAG);
							} else {
								SignupFragment.this.closeFacebookSession();
								SignupFragment.this.showProgress(false, false);
							}
						}
					}).executeAsync();
				}
			});
		} else if (state.isClosed()) {
		}


	}

	

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(getString(R.string.auth_sign_up_action_bar_title));
		// The network observer added here for TAG is removed in onPause, so sign-up results are
		// only delivered while resumed.
		mUiHelper.onResume();
		AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
		AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);
	}
	
	public void onPause() {
		super.onPause();
		// Hides the keyboard for both fields before the fragment leaves the foreground.
		InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    mImm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
		mImm.hideSoftInputFromWindow(mEtEmail.getWindowToken(), 0);
		mUiHelper.onPause();
		AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
		AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUiHelper.onDestroy();
	}
	
	public void onClick(View v){
		// validate runs first, so the analytics event and the request only happen when both fields
		// pass.
		if (v.getId() == R.id.auth_button_signup && validate()) {
			AnalyticsTracker.getInstance().trackEvent(EventCategory.LOGIN_SIGN_UP,EventAction.USER_REGISTRATION_BEGIN,"",1);
			launchSignUp();
		}
	}
	
	public void launchSignUp(){
		// Not full-screen: the form stays visible but disabled. The Facebook option is hidden so
		// it can't be tapped while the email request runs.
		showProgress(true, false);
		hideFacebookButton(true);
		mEmail = mEtEmail.getText().toString().trim();
		mPassword = mEtPassword.getText().toString().trim();
		AnalyticsTracker.getInstance().trackScreen(ScreenName.LOGIN_SIGN_UP_EMAIL);
		signUp(mEmail, mPassword,KIJIJI_TAG);
	}
	
	
	private void signUp(String email, String password, String rel){
		AppHelper.categoriesController.setCategoryFeedList(null);
		
		SignUpRequest request = new SignUpRequest(email, password, rel);
		// The reply arrives in onSuccess or onError below.
		request.sendMessage(this);
	}

	/**
	 * After a successful sign-up it logs in with the same credentials. The rel is empty for email
	 * and FACEBOOK_TAG for Facebook. The flag is cleared so a later error is not taken for a
	 * Facebook one. The outcome arrives in onStepSucces or onError(ErrorStep...).
	 */
	public void onSuccess(ClassifiedsApi<?> api) {
		if (api instanceof SignUpRequest) {
	        String rel = "";
			if (mOnSignUpWithFacebook) {
				rel = FACEBOOK_TAG;
				mOnSignUpWithFacebook = false;
				AnalyticsTracker.getInstance().trackScreen(ScreenName.LOGIN_SIGN_UP_FACEBOOK);
	        }
			AppHelper.userController.backgroundLogin(mEmail, mPassword,rel, this);
        }
	}

	/**
	 * When onNetworkFailureError returns true, only the form is restored here. Otherwise
	 * SignUpRequest failures go to the overload below, and other request types are ignored.
	 */
	public void onError(ClassifiedsApi<?> api) {
		if (!onNetworkFailureError(api)) {
			if (api instanceof SignUpRequest) {
				onError((SignUpRequest) api);
			}
		} else {
			showProgress(false, false);
			hideFacebookButton(false);
		}
	}

	/**
	 * The flag is raised after backgroundLogin starts; the login outcome then takes the
	 * early-return branch in onStepSucces.
	 */
	public void onError(SignUpRequest api) {
		AnalyticsTracker.getInstance().trackEvent(EventCategory.LOGIN_SIGN_UP,EventAction.USER_REGISTRATION_FAIL,"",1);
		if (mOnSignUpWithFacebook) {
			// Facebook sign-up failed: try logging in with the Facebook account instead
			mOnSignUpWithFacebook = false;
			AppHelper.userController.backgroundLogin(mEmail, mPassword,FACEBOOK_TAG, this);
			mOnLoginWithFacebookAlreadyRegisted = true; 
		}else{
			showProgress(false, false);
			hideFacebookButton(false);
			String msg = api.getErrorString();
			// Matched by substring, so any server message containing that text becomes the
			// localized one; other messages are shown as received.
			if(msg.contains("The Email is already registered.")){
				msg = getString(R.string.sign_up_failure_already_taken_email);
			}
			showErrorDialog(getResources().getString(R.string.sign_up_failure_title), msg);
			// The Facebook session is closed on email failures too, so no session stays open after
			// an error.
			closeFacebookSession();
		}
	}
	
	public void showErrorDialog(String title,String message){
		AppHelper.dialogManager.showMessage(getActivity(), title, message,
				getString(R.string.OK));
	}
	
	/**
	 * The separator, note and Facebook button always change visibility together.
	 */
	public void hideFacebookButton(boolean hide){
		if(hide){
			mSeparator.setVisibility(View.GONE);
			mTextNeverPost.setVisibility(View.GONE);
			mAuthFBButton.setVisibility(View.GONE);
		}else{
			mSeparator.setVisibility(View.VISIBLE);
			mTextNeverPost.setVisibility(View.VISIBLE);
			mAuthFBButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void closeFacebookSession(){
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	public void onTextChanged(CharSequence s, int start, int before, int count) { }
	
	/**
	 * Each edit of either field re-runs the full check.
	 */
	public void afterTextChanged(Editable s) {
		validateSignupValues();	
	}
	
	private void validateSignupValues(){
		
		mEtEmail.setError(null);
		mEtPassword.setError(null);
		
		String email   = mEtEmail.getText().toString();
		String pass = mEtPassword.getText().toString();
		
		if (!TextUtils.isEmpty(email) && mValidation.isValidEmail(mEtEmail) && pass.length() >= 6){
			if (!mBtoSignUp.isEnabled()) AnalyticsTracker.getInstance().trackEvent(EventCategory.LOGIN_SIGN_UP,EventAction.USER_REGISTRATION_ATTEMPT,"",1);
			mBtoSignUp.setEnabled(true);
		} else {
			mBtoSignUp.setEnabled(false);
		}	
					
		// The check icon sits at the right end of the email field while the address is valid.
		if(mValidation.isValidEmail(mEtEmail)){
			mEtEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.validation_check, 0);
		}else{
			mEtEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		// The password length check runs only once something is typed.
		if(!TextUtils.isEmpty(pass)){
			mValidation.isValidPasswordLength(mEtPassword);
		}

	}
	
	/**
	 * Forwards every Facebook session change to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	// For resultCode 1 while offline, a network error dialog is shown. The result is still
    	// passed to mUiHelper afterwards.
    	if (resultCode == 1 && !NetworkUtils.networkAvailable(getActivity())) {
        	AppHelper.dialogManager.showMessage(getActivity(), getString(R.string.title_network_error_dialog),
    				getString(R.string.message_network_error_dialog), getString(R.string.OK));
        }
		mUiHelper.onActivityResult(requestCode, resultCode, data);
    }
    
   
    /**
     * Both checks always run, so each field is checked even when the other already failed.
     */
    public boolean validate(){
		boolean result = true;

    	if(!(mValidation.isValidMailEditText(mEtEmail, getString(R.string.error_invalid_email)))){
			result = false;
		}
    	

		if (!mValidation.isValidPasswordLength(mEtPassword)) {
			result = false;
		} 
    	
    	return result;
    }
    
	/**
	 * With fullscreen, the form is swapped for a progress layout; without it, the form stays but
	 * is disabled. Hiding restores every view however it was shown.
	 */
	public void showProgress(boolean show, boolean fullscreen) {
		if (show) {
			if (fullscreen) {
				mLlProgress.setVisibility(View.VISIBLE);
				mLlViewLoginUsingEmail.setVisibility(View.GONE);
			}
			mBtoSignUp.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mEtEmail.setEnabled(false);
			mEtPassword.setEnabled(false);
			mChkAgreement.setEnabled(false);

		} else {
			mLlProgress.setVisibility(View.GONE);
			mLlViewLoginUsingEmail.setVisibility(View.VISIBLE);
			mBtoSignUp.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mEtEmail.setEnabled(true);
			mEtPassword.setEnabled(true);
			mChkAgreement.setEnabled(true);
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		mUiHelper.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(EMAIL_TAG, mEmail);
        savedInstanceState.putString(PASSWORD_TAG, mPassword);
        savedInstanceState.putString(FIRTS_NAME_TAG, mFirstName);
        savedInstanceState.putBoolean(AGREEMENT_TAG, mIsAgreementChecked);
        savedInstanceState.putBoolean(SHOW_ALERT_TAG, mShowAlert);
        savedInstanceState.putBoolean(SIGNUP_FACEBOOK_TAG, mOnSignUpWithFacebook);
        savedInstanceState.putBoolean(LOGIN_FACEBOOK_TAG, mOnLoginWithFacebookAlreadyRegisted);
        savedInstanceState.putSerializable(FRAGMENT_TO_RETURN, mFragmentToReturn);
    }
	
	private void restoreValues(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mFirstName = savedInstanceState.getString(FIRTS_NAME_TAG);
			mEmail = savedInstanceState.getString(EMAIL_TAG);
			mPassword = savedInstanceState.getString(PASSWORD_TAG);
			mIsAgreementChecked = savedInstanceState.getBoolean(AGREEMENT_TAG);
			mShowAlert = savedInstanceState.getBoolean(SHOW_ALERT_TAG);
			mOnSignUpWithFacebook = savedInstanceState.getBoolean(SIGNUP_FACEBOOK_TAG);
			mOnLoginWithFacebookAlreadyRegisted = savedInstanceState.getBoolean(LOGIN_FACEBOOK_TAG);
			mFragmentToReturn = (Class<?>) savedInstanceState.getSerializable(FRAGMENT_TO_RETURN);
		}
	}

	/**
	 * Returns false, so every key still reaches the field. Keys on the email field refresh its
	 * check icon; key code 4 also records a cancel event.
	 */
	@Override
	public boolean onKey(View vi, int keyCode, KeyEvent event) {
		mEtEmail.getText().toString();

		if(keyCode==4){
			AnalyticsTracker.getInstance().trackEvent(EventCategory.LOGIN_SIGN_UP,EventAction.USER_REGISTRATION_CANCEL,"",1);
		}
		if((vi.getId() == R.id.auth_edit_email) && (mValidation.isValidEmail(mEtEmail))){
			mEtEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.validation_check, 0);       
		}else if((vi.getId() == R.id.auth_edit_email)){
			mEtEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		return false;
	}

	@Override
	public void onStepSucces(LoginStep currentStep) {
		if (currentStep == LoginStep.FINISH_STEP) {
			mIsAgreementChecked = mChkAgreement.isChecked();

			if ((getActivity() != null) && !getActivity().isFinishing()) {
				AppHelper.screenManager.hideSoftKeyboard(getActivity());
				if (mOnLoginWithFacebookAlreadyRegisted) {
					mOnLoginWithFacebookAlreadyRegisted = false;
					if (mFragmentToReturn != null) {
						AppHelper.screenManager.backToFirstInstance(getActivity(), mFragmentToReturn);
					} else {
						AppHelper.screenManager.showMyFeedsScreen(getActivity());
					}
					return ;
		        }
				
				AnalyticsTracker.getInstance().trackEvent(EventCategory.LOGIN_SIGN_UP,EventAction.USER_REGISTRATION_SUCCESS,"",1);

				Session session = Session.getActiveSession();
				String userId = AppHelper.userController.getProfile().getUserAuth().userId;
				
				AppHelper.screenManager.showCreateProfileScreen(getActivity(), mFragmentToReturn,
						mFirstName, mEmail, userId, mIsAgreementChecked, session);
		        }
			}

	}

	@Override
	public void onError(ErrorStep currentStep, ClassifiedsApi api, NetworkCallback retryCallback) {
		showProgress(false, false);
		hideFacebookButton(false);
		if (currentStep == ErrorStep.AUTH_ERROR) {
			mOnLoginWithFacebookAlreadyRegisted = false; 
				showErrorDialog(getString(R.string.sign_up_failure_title), api.getErrorString());
				closeFacebookSession();
			}
    	}
}
