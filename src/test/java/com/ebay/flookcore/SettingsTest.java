/*
 * Checks the settings screen that a signed-in user reaches from the account hub's gear button.
 * Setup signs in, opens the hub from the profile menu and taps the gear once it has a click
 * listener. One test turns off both push toggles and checks that the chat backend and the app
 * server each drop the device, and that the toggles stay off after reopening. The other clicks
 * each list row by position and checks the intent or fragment it produces.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ebay.flookcore.core.googlecloudmessages.GoogleCloudMessageUtils;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.fragments.feeds.PersonalizeMyFeedsFragment;
import com.ebay.flookcore.ui.fragments.settings.InviteFriendsFragment;
import com.ebay.flookcore.ui.fragments.settings.TermsOfUseFragment;
import com.quickblox.core.LocalBackend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Settings, opened from the account hub's gear. */
public class SettingsTest extends AppRun {
    /**
     * Used for the registration id, the package manager and the started-activity queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SecondLevelActivity hub;

    /** Alice (on the device AppRun gives an id) in her account hub's settings. */
    @Before
    public void openSettings() {
        HomeActivity home = signIn("alice@example.com", "alice123");
        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        hub = next();
        openFromGear();
    }

    @Test
    public void pushTogglesStartOnReachBothServersAndAreKept() throws Exception {
        // Both toggles start checked; the chat backend's subscription and the server's
        // notification list are the two places they reach.
        String device = GoogleCloudMessageUtils.getRegistrationId(app);
        CheckBox newMessage = hub.findViewById(R.id.settings_check_push_new_message);
        CheckBox friendJoined = hub.findViewById(R.id.settings_check_push_facebook_friends);
        assertTrue(newMessage.isChecked() && friendJoined.isChecked());
        waitUntil(() -> LocalBackend.SUBSCRIPTIONS.containsKey("device-1"));
        assertTrue(serverNotifications(device).contains("FACEBOOK_FRIEND_JOINED"));

        // Unchecking should remove the subscription and the server's entry; both updates are
        // asynchronous, hence the waits.
        newMessage.performClick();
        friendJoined.performClick();
        waitUntil(LocalBackend.SUBSCRIPTIONS::isEmpty);
        waitUntil(() -> !serverNotifications(device).contains("FACEBOOK_FRIEND_JOINED"));

        // Leaving and reopening settings builds new checkboxes, so their state must come from what
        // was kept.
        hub.onBackPressed();
        openFromGear();
        assertFalse(((CheckBox) hub.findViewById(R.id.settings_check_push_new_message)).isChecked());
        assertFalse(((CheckBox) hub.findViewById(R.id.settings_check_push_facebook_friends)).isChecked());
    }

    @Test
    public void listItemsOpenTheirScreensAndIntents() {
        ListView list = hub.findViewById(R.id.listViewMoreSettings);
        // Rows are clicked by position with no view; row 2 should open the help URL.
        list.performItemClick(null, 2, 2);
        assertEquals(Uri.parse(hub.getString(R.string.help_url_settings)), nextIntent().getData());

        list.performItemClick(null, 3, 3);
        // Row 3 starts a chooser; the wrapped intent is the share message.
        Intent mail = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The area is the server's nearest location to the default position (Vancouver).
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Vancouver"));

        list.performItemClick(null, 0, 0);
        waitUntil(() -> shown() instanceof InviteFriendsFragment && shown().getView() != null);
        // The chooser needs a resolvable text/plain target, so one sender is registered before the
        // invite button is tapped.
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.example.messenger";
        share.activityInfo.name = "ShareActivity";
        share.nonLocalizedLabel = "Messenger";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
        hub.findViewById(R.id.button_invite_friends).performClick();
        Intent invite = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.messenger", invite.getComponent().getPackageName());

        // Back rebuilds the settings list, so the list view is looked up again before each click.
        hub.onBackPressed();
        waitUntil(() -> hub.findViewById(R.id.listViewMoreSettings) != null);
        ((ListView) hub.findViewById(R.id.listViewMoreSettings)).performItemClick(null, 1, 1);
        waitUntil(() -> shown() instanceof PersonalizeMyFeedsFragment);
        hub.onBackPressed();
        waitUntil(() -> hub.findViewById(R.id.listViewMoreSettings) != null);
        ((ListView) hub.findViewById(R.id.listViewMoreSettings)).performItemClick(null, 4, 4);
        // Row 4 should show the terms of use.
        waitUntil(() -> shown() instanceof TermsOfUseFragment);
    }

    private void openFromGear() {
        // The gear's click listener is attached after the hub loads, and a click before that would
        // do nothing.
        waitUntil(() -> hub.findViewById(R.id.my_settings_btn) != null && hub.findViewById(R.id.my_settings_btn).hasOnClickListeners());
        hub.findViewById(R.id.my_settings_btn).performClick();
        waitUntil(() -> hub.findViewById(R.id.listViewMoreSettings) != null);
    }

    /**
     * The fragment in the hub's container, which changes as screens are opened and closed.
     */
    private Fragment shown() {
        return hub.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Waits for a started activity and consumes it, so each call returns the next one.
     */
    private Intent nextIntent() {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The friend-joined notifications the server keeps for the device (a post that changes none). */
    private static String serverNotifications(String device) {
        try {
            // Posts the device id in an XML body to the local test server. The response is read
            // whole as one string, because the \A delimiter reads to the end.
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server().getPort() + "/notifications").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(("<notifications><deviceid>" + device + "</deviceid></notifications>").getBytes(StandardCharsets.UTF_8));
            return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            // IO failures fail the test instead of being declared.
            throw new AssertionError(e);
        }
    }
}
