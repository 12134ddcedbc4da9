/*
 * Lets the user write an email to an ad's seller and send it through a tagged network request. The
 * receiver's email and name and the ad come from the arguments, or from saved state after
 * recreation. Every edit to either text field runs validateFields, which sets validData and copies
 * the text into userName and message. The send menu item builds a SendEmailRequest from those
 * fields only while validData is true. The result comes back through onSuccess or onError, because
 * onResume registers this fragment as the observer for TAG and onPause removes it. The
 * copy-to-self checkbox is saved as a user preference, and analytics events are tracked for each
 * step of the flow.
 */
package com.ebay.flookcore.ui.fragments.details;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AnalyticsTracker;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.request.SendEmailRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class EmailSellerFragment extends BaseFragment implements NetworkCallback, TextWatcher,CompoundButton.OnCheckedChangeListener {
    /**
     * Written only by validateFields; the send menu item does nothing while it is false.
     */
    private boolean validData = false;
    /**
     * Set after the first success has been handled, so a repeated success callback does not show
     * the toast or navigate back a second time.
     */
    private boolean requestArrived = false;

    //================================================================================
    // Static Fields
    //================================================================================

    private static final String ARGS_EMAIL = "email";
    private static final String ARGS_RECEIVER_NAME = "receivername";
    private static final String ARGS_USER_NAME = "username";
    private static final String ARGS_MESSAGE = "message";
    private static final String ARGS_AD = "adid";



    //================================================================================
    // Instance Fields
    //================================================================================

    private Ad ad;
    private String receiverEmail;
    private String receiverName;
    private String message;
    private String userName;
    private EditText editTextUserName;
    private EditText editTextMessage;
    private ProgressBar mEmailProgress;
    private CheckBox checkSendACopy;



    //================================================================================
    // Public Static Methods
    //================================================================================

    public static EmailSellerFragment getInstance(String name, String email, Ad adId){
        // The parameter named adId is the whole Ad; Jzer.to(adId) provides the Bundle, and the
        // receiver's email and name are added to it.
        EmailSellerFragment myFragment = new EmailSellerFragment();
        Bundle bdl = Jzer.to(adId);
        bdl.putString(ARGS_EMAIL, email);
        bdl.putString(ARGS_RECEIVER_NAME, name);
        myFragment.setArguments(bdl);
        return myFragment;
    }


    //================================================================================
    // Overridden Methods
    //================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved fields are restored first; restoreArguments in onCreateView
        // later overwrites the receiver email, receiver name and ad from the arguments, so only
        // userName and message come solely from saved state.
        if(savedInstanceState != null)
            restoreInsanceState(savedInstanceState);
        AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.ScreenName.R2S_EMAIL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needed for onCreateOptionsMenu to run and show the send item.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(
                R.layout.fragment_email_seller, container, false);

        editTextUserName = (EditText) rootView.findViewById(R.id.edit_text_user_name);
        // Both text fields share this watcher, so an edit to either one revalidates both.
        editTextUserName.addTextChangedListener(this);
        editTextMessage = (EditText) rootView.findViewById(R.id.edit_text_message_seller);
        editTextMessage.addTextChangedListener(this);
        mEmailProgress = (ProgressBar) rootView.findViewById(R.id.progress_email);
        checkSendACopy = (CheckBox) rootView.findViewById(R.id.chkSendACopy);
        // The checkbox is preset from the stored preference before its listener is attached, so
        // this initial setChecked does not write the preference back.
        checkSendACopy.setChecked(AppHelper.userController.requiresCopy());
        checkSendACopy.setOnCheckedChangeListener(this);

        // The arguments are restored before the name is filled in. Setting the name text fires
        // afterTextChanged, so validation runs once here and can already flag the empty message
        // field.
        restoreArguments();
        fillUsernameField();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_email_seller, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled = false;

        switch (item.getItemId()) {
            case R.id.send_menu_item:
                // When the fields are invalid the item is not handled here, and the call falls
                // through to the superclass at the return.
                if (validData) {
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.VIP,
                            AnalyticsTracker.EventAction.R2S_EMAIL_ATTEMPT,
                            "",
                            1);
                    mEmailProgress.setVisibility(View.VISIBLE);

                    // The message goes through replace and then escapeXml, e.g. "a & b" is sent as
                    // "a &amp; b"; the ad id and the copy flag come from the current state.
                    SendEmailRequest emailRequest = new SendEmailRequest(receiverEmail,
                            StringEscapeUtils.escapeXml(message.replace("\\\n", "<br/>")),
                            ad.getId(),
                            userName,
                            checkSendACopy.isChecked());
                    // TAG ties the response to the observer registered in onResume, which delivers
                    // it to onSuccess or onError.
                    emailRequest.setTag(TAG).sendMessage(this);

                    wasHandled = true;
                }
                break;
        }

        return wasHandled ? wasHandled : super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // The ad is saved as a Parcelable and read back with getParcelable, while the arguments
        // carry it through Jzer.
        super.onSaveInstanceState(savedState);

        savedState.putString(ARGS_RECEIVER_NAME, receiverName);
        savedState.putString(ARGS_EMAIL, receiverEmail);
        savedState.putString(ARGS_USER_NAME, userName);
        savedState.putString(ARGS_MESSAGE, message);
        savedState.putParcelable(ARGS_AD, ad);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit of either field, so validData always reflects the latest text.
        validateFields();

    }

    @Override
    public void onSuccess(ClassifiedsApi<?> request) {
        // Only acts while the fragment is attached to a live activity and visible, and only for
        // the first matching SendEmailRequest.
        if(getActivity()!=null && !getActivity().isFinishing() && isAdded() && isVisible() &&
                request instanceof SendEmailRequest && !requestArrived) {
            SendEmailRequest result = (SendEmailRequest)request;
            result.getResult();

            // Hide loading and quit view

            mEmailProgress.setVisibility(View.GONE);

            // Show success toast
            AppHelper.dialogManager.showImageToast(getActivity(),
                    R.string.message_successful_email_sent,
                    R.drawable.toast_background,
                    R.drawable.icon_cont_mail_light);

            // Leaves the screen right after the success toast, then records the success for
            // analytics and engagement.
            AppHelper.screenManager.backFromEmailSellerMethodScreen(getActivity());
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.VIP,
                    AnalyticsTracker.EventAction.R2S_EMAIL_SUCCESS,
                    "", 1);

            AnalyticsTracker.getInstance().trackFacebookEvent(AnalyticsTracker.EventAction.R2S_EMAIL_SUCCESS);
            Apptentive.engage(getActivity(), getResources().getString(R.string.apptentive_replied_to_ad));
            // Set last, so the whole block runs at most once per fragment.
            requestArrived = true;
        }
    }

    @Override
    public void onError(ClassifiedsApi<?> apiRequest) {
        // The fail toast is shown only for a SendEmailRequest, but the fail event is tracked for
        // any failing request that arrives while the fragment is visible.
        if(getActivity() != null && !getActivity().isFinishing() && isAdded() && isVisible()){
            if (apiRequest instanceof SendEmailRequest) {
                mEmailProgress.setVisibility(View.GONE);
                // Show fail toast
                AppHelper.dialogManager.showImageToast(getActivity(),
                        R.string.message_error_email_sent,
                        R.drawable.toast_background,
                        R.drawable.icon_x_gray);
            }
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.VIP,
                    AnalyticsTracker.EventAction.R2S_EMAIL_FAIL,
                    "", 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is the string resource followed by the receiver's name.
        getActivity().setTitle(getString(R.string.action_bar_title_email_seller_fragment) + " " + receiverName);
        // The fragment registers as observer for TAG and then resumes that tag's network traffic;
        // onPause undoes both, so responses reach this fragment while it is resumed.
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true , null);
        AppHelper.screenManager.showSoftKeyboard(getActivity(), editTextMessage);

    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
        // The cancel event is tracked on every pause, including the one after a successful send.
        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EventCategory.VIP, AnalyticsTracker.EventAction.R2S_EMAIL_CANCEL, "", 1);
    }

    @Override
    public void onStart() {
        super.onStart();
        Apptentive.onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Apptentive.onStop(getActivity());
    }

    //================================================================================
    // Private Methods
    //================================================================================

    private void restoreInsanceState(Bundle savedState) {
        // The caller already checks for null, so this guard only matters for other callers.
        if (savedState != null) {
            receiverEmail = savedState.getString(ARGS_EMAIL);
            receiverName = savedState.getString(ARGS_RECEIVER_NAME);
            userName = savedState.getString(ARGS_USER_NAME);
            message = savedState.getString(ARGS_MESSAGE);
            ad = savedState.getParcelable(ARGS_AD);
        }
    }

    private void restoreArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            receiverEmail = bundle.getString(ARGS_EMAIL);
            receiverName = bundle.getString(ARGS_RECEIVER_NAME);
            // The receiver's email and name and the ad are taken from the arguments built in
            // getInstance.
            ad =  Jzer.from(bundle,Ad.class);
        }
    }

    /**
     * If either field is blank, each field gets its own error or has it cleared, and userName and
     * message keep their old values. For example, name "Ann" with message "  " flags only the
     * message and returns false. Only when both fields have text are they copied and validData set
     * to true.
     */
    private boolean validateFields() {

        final String tempUserName = editTextUserName.getText().toString();
        final String tempMessage = editTextMessage.getText().toString();

        if(StringUtils.isBlank(tempMessage) || StringUtils.isBlank(tempUserName)) {
            if(StringUtils.isBlank(tempMessage)) {
                editTextMessage.setError(getString(R.string.error_empty_field));
            } else {
                editTextMessage.setError(null);
            }

            if(StringUtils.isBlank(tempUserName)) {
                editTextUserName.setError(getString(R.string.error_empty_field));
            } else {
                editTextUserName.setError(null);
            }
            validData = false;
            return false;
        }

        userName = tempUserName;
        message = tempMessage;

        validData = true;

        return true;
    }

    private void fillUsernameField()
    {
        // Fills the name only when the profile has a display name; getProfile() itself must not
        // return null.
        if(AppHelper.userController.getProfile().getDisplayName() != null)
            editTextUserName.setText(AppHelper.userController.getProfile().getDisplayName());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle is saved, and that saved value presets the checkbox the next time the screen
        // opens.
        AppHelper.userController.saveSendCopy(isChecked);
    }

}
