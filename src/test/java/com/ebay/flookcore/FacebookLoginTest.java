package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.activities.SplashActivity;
import com.ebay.flookcore.ui.fragments.welcome.LoginFragment;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * J4, as far as it runs here: the Facebook button starts the SDK's login; the SDK's own login
 * screen and the Graph "me" request need Facebook's servers. With an open session the login form
 * asks Graph for the user; without an answer it closes the session and gives the form back.
 */
public class FacebookLoginTest extends AppRun {

    @Test
    public void facebookButtonStartsSdkLoginAndOpenSessionAsksGraphForTheUser() {
        // Facebook's servers can't be had here: Graph calls go to a name that never resolves.
        Settings.setFacebookDomain("facebook.invalid");
        server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        next().findViewById(R.id.btnLogin).performClick();
        SecondLevelActivity login = next();
        waitUntil(() -> login.findViewById(R.id.auth_fb_button) != null);

        login.findViewById(R.id.auth_fb_button).performClick();
        Intent sdkLogin = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), sdkLogin.getComponent().getClassName());
        shadowOf(login).receiveResult(sdkLogin, Activity.RESULT_CANCELED, null);
        waitUntil(() -> Session.getActiveSession().isClosed());

        // The step after the SDK's login screen: a session opened with a token.
        Session session = new Session.Builder(login).build();
        Session.setActiveSession(session);
        waitUntil(() -> true); // the form's helper hears of the new session and follows it
        session.open(AccessToken.createFromExistingAccessToken("fb-token", null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, Arrays.asList("email")), null);
        // The form's callback shows the progress and asks Graph; with no answer it closes the session.
        waitUntil(session::isClosed);
        assertEquals(View.GONE, login.findViewById(R.id.frame_layout_progress).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.view_login_using_email).getVisibility());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        assertFalse(AppHelper.userController.isLoggedIn());
    }
}
