/*
 * Robolectric tests of email sign-in. They cover a stored login surviving a fresh splash start,
 * the rule that enables the login button, and the inline alert for wrong credentials. They also
 * cover signing in from the account hub without leaving it. Replies arrive asynchronously, so each
 * step waits on the AppHelper controllers or on the fragment in the container.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent.MessageBoxStatus;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.activities.SplashActivity;
import com.ebay.flookcore.ui.fragments.myflook.MyFlookTabsFragment;
import com.ebay.flookcore.ui.fragments.welcome.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Signing in with email and password from the welcome screen. */
public class SignInTest extends AppRun {

    @Test
    public void knownUserSignsInLandsOnHomeAndStaysSignedInAfterRestart() {
        assertTrue(signIn("alice@example.com", "alice123") instanceof HomeActivity);
        assertTrue(AppHelper.userController.isLoggedIn());
        assertEquals("1001", AppHelper.userController.getProfile().getUserId());
        // The restart below is only built once the message box reports MB_ONLINE after this
        // sign-in.
        waitUntil(() -> AppHelper.messageboxController.getStatus() == MessageBoxStatus.MB_ONLINE);

        // A second launch through SplashActivity with the login kept must skip the welcome screen
        // and go straight to home.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(next() instanceof HomeActivity);
    }

    @Test
    public void logInEnablesForValidEmailAndSixCharsAndWrongPasswordShowsAlert() {
        server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        next().findViewById(R.id.btnLogin).performClick();
        SecondLevelActivity login = next();
        waitUntil(() -> login.findViewById(R.id.auth_edit_email) != null);
        EditText email = login.findViewById(R.id.auth_edit_email);
        EditText password = login.findViewById(R.id.auth_edit_password);
        View logIn = login.findViewById(R.id.auth_button_log_in);

        // The button needs a complete email and a password of at least six characters: an address
        // without a top-level domain keeps it off even with six characters, and five characters
        // keep it off even with a valid address.
        email.setText("alice@example");
        password.setText("wrong1");
        assertFalse(logIn.isEnabled());
        email.setText("alice@example.com");
        password.setText("wrong");
        assertFalse(logIn.isEnabled());
        password.setText("wrong1");
        assertTrue(logIn.isEnabled());

        // The input is well formed but wrong, so the failure shows as text in the view above the
        // form, on the alert background color, and no login is stored.
        logIn.performClick();
        TextView alert = login.findViewById(R.id.tv_text_sent_email_forgot_password);
        waitUntil(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.error_invalid_email_password_incorrect), alert.getText().toString());
        assertEquals(login.getResources().getColor(R.color.login_custom_dialog_alert_background),
                ((ColorDrawable) alert.getBackground()).getColor());
        assertFalse(AppHelper.userController.isLoggedIn());
    }

    @Test
    public void signInFromAccountHubReturnsThere() {
        HomeActivity home = enterAsGuest();
        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hub = next();
        // The hub's views only exist once its fragment is added, hence the wait before the click.
        waitUntil(() -> hub.findViewById(R.id.singIn) != null);
        hub.findViewById(R.id.singIn).performClick();
        waitUntil(() -> hub.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        ((EditText) hub.findViewById(R.id.auth_edit_email)).setText("bob@example.com");
        ((EditText) hub.findViewById(R.id.auth_edit_password)).setText("bob123");
        hub.findViewById(R.id.auth_button_log_in).performClick();

        // After login the hub swaps in the tabs fragment within the same activity rather than
        // finishing, which the isFinishing check confirms; 1002 is the id of the account just
        // used.
        waitUntil(() -> hub.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyFlookTabsFragment);
        assertEquals("1002", AppHelper.userController.getProfile().getUserId());
        assertFalse(hub.isFinishing());
    }
}
