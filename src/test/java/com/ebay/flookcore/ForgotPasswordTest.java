/*
 * Tests the password-reset request started from the login form. A known email returns to the login
 * fragment and shows a toast naming that email. An unknown email shows a failure dialog and stays
 * on the forgot-password fragment. The helper openForgotPassword starts the server and then walks
 * from the launcher to the reset form, so every test begins with the email already filled in.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.activities.SplashActivity;
import com.ebay.flookcore.ui.fragments.welcome.ForgotPasswordFragment;
import com.ebay.flookcore.ui.fragments.welcome.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Asking for a password reset from the login form. */
public class ForgotPasswordTest extends AppRun {

    @Test
    public void knownEmailReturnsToLoginWithEmailSentToast() {
        SecondLevelActivity screen = openForgotPassword("bob@example.com");
        screen.findViewById(R.id.auth_button_pass_reset).performClick();
        // Success is shown by the login fragment replacing the reset form in the same container.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        // The expected toast is the string resource formatted with the email typed in the helper.
        assertEquals(screen.getString(R.string.auth_text_sent_email_forgot_password, "bob@example.com"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownEmailShowsFailureDialog() {
        SecondLevelActivity screen = openForgotPassword("nobody@example.com");
        screen.findViewById(R.id.auth_button_pass_reset).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.forgotPasswordFailureDialogTitle), shadowOf(dialog).getTitle().toString());
        // After a failure, the reset form stays in place so the email can be corrected.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ForgotPasswordFragment);
    }

    /** Launcher, welcome, Log in; types the email and taps the forgot-password link. */
    private static SecondLevelActivity openForgotPassword(String email) {
        // Called for its side effect, before the splash screen opens, so that requests made at
        // launch have a server to reach.
        server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        next().findViewById(R.id.btnLogin).performClick();
        SecondLevelActivity login = next();
        // The login fragment's fields appear after a delay, so the email is typed only once the
        // field exists.
        waitUntil(() -> login.findViewById(R.id.auth_edit_email) != null);
        ((EditText) login.findViewById(R.id.auth_edit_email)).setText(email);
        login.findViewById(R.id.auth_text_forgot_password).performClick();
        waitUntil(() -> login.findViewById(R.id.auth_forgot_pass_edit_email) != null);
        // The email typed on the login form carries over to the reset form.
        assertEquals(email, ((EditText) login.findViewById(R.id.auth_forgot_pass_edit_email)).getText().toString());
        // The reset button is enabled because a non-empty email is already present.
        assertTrue(login.findViewById(R.id.auth_button_pass_reset).isEnabled());
        return login;
    }
}
