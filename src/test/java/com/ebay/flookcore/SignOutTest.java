/*
 * Robolectric test of signing out through the account hub's settings, plus the shared signOut
 * helper that walks those screens. After sign-out the welcome screen must open and both earlier
 * activities must finish. The login flag in the LoginData preferences must read false, and the
 * message box must return to MB_NOT_LOGUED.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent.MessageBoxStatus;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.activities.WelcomeActivity;
import com.ebay.flookcore.ui.fragments.settings.SettingsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Signing out from Settings. */
public class SignOutTest extends AppRun {

    @Test
    public void signOutFromSettingsClearsLoginClosesScreensAndShowsWelcome() {
        HomeActivity home = signIn("alice@example.com", "alice123");
        // Signing out only after the message box is online makes the later change to MB_NOT_LOGUED
        // a transition the test can observe.
        waitUntil(() -> AppHelper.messageboxController.getStatus() == MessageBoxStatus.MB_ONLINE);
        SecondLevelActivity hub = signOut(home);
        assertTrue(next() instanceof WelcomeActivity);
        waitUntil(() -> home.isFinishing() && hub.isFinishing());
        assertFalse(AppHelper.userController.isLoggedIn());
        // With a default of true, a missing key would fail the check, so the flag has to be
        // written as false, not just removed.
        assertFalse(home.getSharedPreferences("LoginData", Context.MODE_PRIVATE).getBoolean("IsLoggedIn", true));
        waitUntil(() -> AppHelper.messageboxController.getStatus() == MessageBoxStatus.MB_NOT_LOGUED);
    }

    /** Home, profile menu, the gear, Sign out, confirm; returns the account hub it went through. */
    static SecondLevelActivity signOut(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hub = next();
        waitUntil(() -> hub.findViewById(R.id.my_settings_btn) != null);
        hub.findViewById(R.id.my_settings_btn).performClick();
        // The wait needs both conditions: the settings fragment in the container and its sign-out
        // button in the view tree.
        waitUntil(() -> hub.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment
                && hub.findViewById(R.id.auth_button_log_out) != null);
        hub.findViewById(R.id.auth_button_log_out).performClick();
        // The positive button of the latest dialog confirms the sign-out; the helper returns
        // without waiting for it to finish, leaving that to callers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return hub;
    }
}
