package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.ItemDetailActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.activities.SplashActivity;
import com.ebay.flookcore.ui.fragments.details.ItemDetailContainerFragment;
import com.ebay.flookcore.ui.fragments.welcome.CreateProfileFragment;
import com.ebay.flookcore.ui.fragments.welcome.SignupFragment;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEditText;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Facebook login from the welcome screen, with the stand-in server answering Facebook's Graph
 * (stubs/data/facebook-users.tsv). The SDK's own login screen can't run here: the test answers it
 * with the user's token, as Facebook's app would.
 */
public class FacebookLoginTest extends AppRun {

    @Test
    public void facebookUserWithKnownEmailLogsInToHome() {
        SecondLevelActivity login = loginScreen();
        facebookLogin(login, R.id.auth_fb_button, "fb-token-alice");
        assertTrue(next() instanceof HomeActivity);
        assertTrue(AppHelper.userController.isLoggedInFacebook());
        assertEquals("1001", AppHelper.userController.getProfile().getUserId());
    }

    @Test
    public void newFacebookUserSignsUpCreatesProfileFromFacebookAndReachesHome() {
        SecondLevelActivity screen = loginScreen();
        facebookLogin(screen, R.id.auth_fb_button, "fb-token-fiona");
        // The server doesn't know the email: the app opens sign-up, whose Facebook button the user takes.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignupFragment
                && screen.findViewById(R.id.auth_button_facebook) != null);
        facebookLogin(screen, R.id.auth_button_facebook, "fb-token-fiona");

        waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CreateProfileFragment
                && screen.findViewById(R.id.user_image) != null);
        assertEquals("Fiona", ((WidgetEditText) screen.findViewById(R.id.auth_edit_first_name)).getText());
        ImageView avatar = screen.findViewById(R.id.user_image);
        // the placeholder avatar (a resource) gives way to the /me/picture image
        waitUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
        shadowOf(screen).clickMenuItem(R.id.menu_skip_continue);
        assertTrue(next() instanceof HomeActivity);
        assertEquals("Fiona", AppHelper.userController.getProfile().getDisplayName());
    }

    @Test
    public void knownFacebookUserSigningUpFromAnAdGetsBackToIt() {
        HomeActivity home = enterAsGuest();
        AppHelper.screenManager.showItemDetail(home, "2005", "1003", false, "");
        ItemDetailActivity detail = next();
        waitUntil(() -> detail.findViewById(R.id.btn_bottom) != null);
        detail.findViewById(R.id.btn_bottom).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> detail.findViewById(R.id.auth_text_switch_sign_up) != null);
        detail.findViewById(R.id.auth_text_switch_sign_up).performClick();
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignupFragment
                && detail.findViewById(R.id.auth_button_facebook) != null);
        // Alice already has an account: sign-up fails and the app logs her in instead.
        facebookLogin(detail, R.id.auth_button_facebook, "fb-token-alice");
        waitUntil(() -> AppHelper.userController.isLoggedIn());
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ItemDetailContainerFragment);
        assertEquals("1001", AppHelper.userController.getProfile().getUserId());
    }

    /** Launcher, welcome, Log in: the login form. */
    private static SecondLevelActivity loginScreen() {
        server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        next().findViewById(R.id.btnLogin).performClick();
        SecondLevelActivity login = next();
        waitUntil(() -> login.findViewById(R.id.auth_fb_button) != null);
        return login;
    }

    /** The form's Facebook button starts the SDK's login; a session then opens with the user's token. */
    private static void facebookLogin(SecondLevelActivity screen, int button, String token) {
        screen.findViewById(button).performClick();
        Intent sdkLogin = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), sdkLogin.getComponent().getClassName());
        shadowOf(screen).receiveResult(sdkLogin, Activity.RESULT_CANCELED, null);
        waitUntil(() -> Session.getActiveSession().isClosed());
        Session session = new Session.Builder(screen).build();
        Session.setActiveSession(session);
        waitUntil(() -> true); // the form's helper hears of the new session and follows it
        session.open(AccessToken.createFromExistingAccessToken(token, null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, Arrays.asList("email")), null);
    }
}
