/*
 * Shows the settings screen: two push-notification checkboxes, a sign-out button with a
 * confirmation dialog, and a list of further options. Checkbox state is restored from the user
 * controller's stored registry when the view is built. Each later toggle goes either to the
 * messagebox controller (new-message push) or out as an add or remove notification request
 * (friend-joined push), and local state is updated along the way. The list's fourth entry sends a
 * nearest-location request tagged with TAG. Its answer comes back through onSuccess, for which the
 * fragment registers as a tag observer in onResume and unregisters in onPause, and it is used to
 * open an email app with the location name.
 */
package com.ebay.flookcore.ui.fragments.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.models.UserNotificationRegistry;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.core.googlecloudmessages.GoogleCloudMessageUtils;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.network.manager.data.workers.LocationDBWorker;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.AppNotification;
import com.network.manager.networking.model.NotificationCategory.NotificationFeature;
import com.network.manager.networking.model.NotificationCategory.NotificationMode;
import com.network.manager.networking.request.AddNotificationRequest;
import com.network.manager.networking.request.GetNearestLocationRequest;
import com.network.manager.networking.request.RemoveNotificationRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Main class of Settings fragment
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, NetworkCallback, CompoundButton.OnCheckedChangeListener {

    /**
     * Adapter over the more-options string array; the array's order fixes the positions handled in
     * onItemClick.
     */
    private ArrayAdapter<String> mAdapter;
    private Button mBtnSignOut;
    /**
     * Last nearest-location id and name. The name is kept between requests, so a lookup that finds
     * nothing reuses the previous name, or null before any lookup has succeeded.
     */
    private String mNearestLocationId;
    private String mNearestLocationName;

    private ListView mListMoreOptions;
    private TableLayout tableLayout;
    private LinearLayout moreLayout;

    /**
     * Push-notification checkboxes; both share this fragment as their checked-change listener and
     * are told apart by view id.
     */
    private CheckBox mCheckImageNewMessagePush;
    private CheckBox mCheckBoxNewFacebookFriendPush;

    private TableRow mFacebookFriendSettingRow;

    private TextView copyRigthTV;

    private LocationHelper mLocationHelper;

    /**
     * Static callback for add and remove notification requests, so it holds no reference to a
     * fragment instance. On success it passes the request to enableNotificationsLocally; errors
     * are ignored.
     */
    private static NetworkCallback notificationCallback = new NetworkCallback() {
        @Override
        public void onSuccess(ClassifiedsApi<?> api) {
            if (api instanceof AddNotificationRequest) {
                enableNotificationsLocally((AddNotificationRequest)api);
            }
            else if (api instanceof RemoveNotificationRequest) {
                enableNotificationsLocally((RemoveNotificationRequest)api);
            }
        }

        @Override
        public void onError(ClassifiedsApi<?> api) {
        }
    };

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public SettingsFragment() {
    }

    public static SettingsFragment getInstance() {
        return new SettingsFragment();
    }

    /**
     * A null result leaves local state unchanged; otherwise each returned notification's mode and
     * feature pair is stored with the value true.
     */
    private static void enableNotificationsLocally(AddNotificationRequest api) {
        ArrayList<AppNotification> notificationsList = api.getResult();
        if (notificationsList != null) {
            for (AppNotification notification : notificationsList) {
                AppHelper.userController.updateNotificationsLocally(notification.getNotificationMode(), notification.getNotificationFeature(), true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared helper instance; its client is set up here so that onStart can refresh the
        // connection.
        mLocationHelper = LocationHelper.getInstance();
        mLocationHelper.initLocationClient(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mLocationHelper = LocationHelper.getInstance();

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        mListMoreOptions = (ListView) rootView.findViewById(R.id.listViewMoreSettings);
        tableLayout = (TableLayout) rootView.findViewById(R.id.settings_table);
        moreLayout = (LinearLayout) rootView.findViewById(R.id.settings_more_layout);

        mBtnSignOut = (Button) rootView.findViewById(R.id.auth_button_log_out);

        mCheckImageNewMessagePush = (CheckBox) rootView.findViewById(R.id.settings_check_push_new_message);
        mCheckBoxNewFacebookFriendPush = (CheckBox) rootView.findViewById(R.id.settings_check_push_facebook_friends);
        mFacebookFriendSettingRow = (TableRow) rootView.findViewById(R.id.facebook_friend_setting_row);

        // State is restored before the listeners are attached below, so calling setChecked here
        // does not fire onCheckedChanged and send a second update.
        restoreAllNotificationCheckBoxes();

        mBtnSignOut.setOnClickListener(this);
        mCheckImageNewMessagePush.setOnCheckedChangeListener(this);
        mCheckBoxNewFacebookFriendPush.setOnCheckedChangeListener(this);
        copyRigthTV = (TextView) rootView.findViewById(R.id.auth_text_switch_view);
        mListMoreOptions.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here, after onCreateView has found the list view, using the activity as context.
        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_settings, getResources().getStringArray(R.array.lis_more_settings));
        mListMoreOptions.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for results tagged with TAG, such as the nearest-location request from
        // onItemClick; onPause undoes this.
        AppHelper.getInstance().getGeneralNetworkManager().addTagObserver(TAG, this);
        AppHelper.getInstance().getGeneralNetworkManager().resumeNetwork(TAG, true, true, null);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.settings_action_bar_title));

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        copyRigthTV.setText(String.format(getResources().getString(R.string.settings_txt_copyright), currentYear));
        tableLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.VISIBLE);
    }

    private void restoreAllNotificationCheckBoxes() {
        // Both boxes use push mode. restoreCheckBox sends new-message push to the QB path and
        // friend-joined push to the CAPI path.
        restoreCheckBox(NotificationFeature.NEW_MESSAGE, NotificationMode.PUSH, mCheckImageNewMessagePush);
        restoreCheckBox(NotificationFeature.FACEBOOK_FRIEND_JOINED, NotificationMode.PUSH, mCheckBoxNewFacebookFriendPush);
    }

    private void restoreCheckBox(NotificationFeature notificationFeature, NotificationMode notificationMode, CheckBox checkbox) {

        UserNotificationRegistry notificationRegistry;

        // Stored registry for this feature; null means no state has been saved yet.
        notificationRegistry = AppHelper.userController.loadNotificationRegistryState(notificationFeature);

        // With no stored state, the setting is sent as enabled and the box is checked. The
        // new-message and push pair goes to the QB path; every other pair goes to the CAPI path.
        if (notificationRegistry == null || notificationMode == null) {

            // no stored state yet: enable the notification by default
            if (NotificationFeature.NEW_MESSAGE.equals(notificationFeature) && NotificationMode.PUSH.equals(notificationMode))
                updateNotificationSettingOnQBServer(notificationMode, notificationFeature, true);
            else
                updateNotificationSettingOnCAPIServer(notificationMode, notificationFeature, true);

            checkbox.setChecked(true);
        }
        else {
            // With stored state, the box is checked only if the registry holds the given mode.
            boolean isRegistered = notificationRegistry.hasNotification(notificationMode);
            checkbox.setChecked(isRegistered);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: removes the tag observer and pauses this fragment's network tag.
        AppHelper.getInstance().getGeneralNetworkManager().removeTagObserver(this);
        AppHelper.getInstance().getGeneralNetworkManager().pauseNetwork(TAG);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The null check covers a call before onCreate has assigned the helper; this pairs with
        // disconnect in onStop.
        if (mLocationHelper != null)
            mLocationHelper.refreshConnection();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mLocationHelper != null)
            mLocationHelper.disconnect();
    }

    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {

        // Dispatches by view id, since both checkboxes share this listener; any other id is
        // ignored.
        int viewId = buttonView.getId();
        if (viewId == R.id.settings_check_push_new_message) {
            updateNotificationSettingOnQBServer(NotificationMode.PUSH, NotificationFeature.NEW_MESSAGE, isChecked);
        }
        else if (viewId == R.id.settings_check_push_facebook_friends) {
            updateNotificationSettingOnCAPIServer(NotificationMode.PUSH, NotificationFeature.FACEBOOK_FRIEND_JOINED, isChecked);
        }
    }

    private void updateNotificationSettingOnQBServer(NotificationMode notificationMode, NotificationFeature notificationFeature, boolean isChecked) {
        // handle instance of QB Chat Notification
        String token = GoogleCloudMessageUtils.getRegistrationId(AppHelper.getInstance());
        // The registration id is fetched first. Enabling registers with it only when it is
        // non-null and non-empty, while disabling unregisters without it.
        if (isChecked) {
            if (token!=null && !token.isEmpty())
                AppHelper.messageboxController.registerOnQBForPush(token);
        }
        else {
            AppHelper.messageboxController.unRegisterFromQB();
        }
        // Local state follows the box even when no token was available and nothing was registered.
        AppHelper.userController.updateNotificationsLocally(notificationMode, notificationFeature, isChecked);
    }


    private void updateNotificationSettingOnCAPIServer(NotificationMode mode, NotificationFeature feature, boolean isChecked) {
        // The device id and registration id go with every add or remove request.
        String deviceId = Settings.System.getString(AppHelper.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        String registrationId = GoogleCloudMessageUtils.getRegistrationId(AppHelper.getInstance());
        List<AddNotificationRequest.NotificationData> notificationData = new ArrayList<>();
        // Double-brace initialiser: an anonymous subclass whose instance block sets the fields.
        // The id is null and enabled mirrors the box.
        notificationData.add(new AddNotificationRequest.NotificationData() {{
            id = null;
            enabled = isChecked;
            notificationFeature = feature;
            notificationMode = mode;
        }});
        // Enabling waits for the server, and local state changes in notificationCallback on
        // success. Disabling updates local state right away, without waiting for the remove
        // request's answer.
        if (isChecked) {
            new AddNotificationRequest(notificationData, deviceId, registrationId).sendMessage(notificationCallback);
        }
        else {
            new RemoveNotificationRequest(notificationData, deviceId, registrationId).sendMessage(notificationCallback);
            AppHelper.userController.updateNotificationsLocally(mode, feature, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.auth_button_log_out) {
            showAlertSigningOut();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of the options string array; any position above 4 does
        // nothing.
        switch (position) {
            case 0:
                AppHelper.screenManager.showInviteFriendsScreen(getActivity());
                break;
            case 1:
                AppHelper.screenManager.showPersonalizeMyFeedsScreen(getActivity());
                break;
            case 2:
                AppHelper.screenManager.showHelpPage(getActivity(), getResources().getString(R.string.help_url_settings));
                break;
            case 3:
                // Uses the location controller's last known or default location. The request is
                // tagged with TAG so its answer reaches onSuccess through the observer registered
                // in onResume.
                CustomLocation mCurrentLocation = AppHelper.locationController.getLastKnownOrDefault();
                GetNearestLocationRequest mRequest = new GetNearestLocationRequest(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                mRequest.setTag(TAG).sendMessage();
                break;
            case 4:
                AppHelper.screenManager.showTermsOfUse(getActivity());
                break;
        }
    }

    private void showAlertSigningOut() {
        // The title is empty. The confirm button runs the sign-out steps and the cancel button
        // does nothing.
        AppHelper.dialogManager.showDialog(
                getActivity(),
                "",
                getResources().getString(R.string.settings_sign_out_confirmation),
                getResources().getString(R.string.settings_sign_out),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order on confirm: cancel pending network requests, log out the
                        // messagebox controller, cancel the back-to-app alarm and show the startup
                        // screen. Last, the logout action is broadcast locally so that receivers
                        // registered for it in this process can react.
                        AppHelper.getInstance().getGeneralNetworkManager().cancelAllRequests();
                        AppHelper.messageboxController.logout(true);
                        AppHelper.localNotificationsManager.cancelAlarmBackToApp();
                        AppHelper.screenManager.showStarUpScreen(getActivity());
                        Intent logoutIntent = new Intent("com.ebay.flookcore.ACTION_LOGOUT");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(logoutIntent);
                    }
                },
                getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                false);
    }

    @Override
    public void onSuccess(ClassifiedsApi<?> api) {
        // Only nearest-location results are handled; other results are ignored.
        if (api instanceof GetNearestLocationRequest) {
            onMessageSuccess((GetNearestLocationRequest) api);
        }
    }

    @Override
    public void onError(ClassifiedsApi<?> api) {
        // Errors are only logged as warnings; nothing is shown to the user and the email app is
        // not opened.
        String message = api.getErrorString();
        Logger.warn(message);
    }

    public void onMessageSuccess(GetNearestLocationRequest api) {
        // A name is looked up only for an id that has a non-blank name in the location database
        // and is not the root location; otherwise the previous name stays. The email app opens in
        // every case, possibly with a null name.
        mNearestLocationId = api.getResult();
        if (locationExists(mNearestLocationId) && !LocationDBWorker.rootLocationId.equals(mNearestLocationId)) {
            LocationDBWorker mWorker = new LocationDBWorker();
            mNearestLocationName = mWorker.getLocationName(mNearestLocationId);
            mWorker.close();
        }
        AppHelper.screenManager.showEmailApp(getActivity(), mNearestLocationName);
    }

    /**
     * True only for a non-blank id whose database name is non-null and non-blank. The worker is
     * closed before the name is checked, and the name is read again by the caller.
     */
    private static boolean locationExists(String locationId) {
        boolean exists = false;
        if (locationId != null && !locationId.trim().equals("")) {
            LocationDBWorker mWorker = new LocationDBWorker();
            String name = mWorker.getLocationName(locationId);
            mWorker.close();
            if (name != null && !name.trim().equals("")) {
                exists = true;
            }
        }
        return exists;
    }
}
