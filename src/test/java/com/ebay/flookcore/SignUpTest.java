/*
 * Robolectric tests of sign-up followed by the profile form. The cases are a full profile with
 * name, tagline and gallery photo that a later sign-in reads back, an accented password, skipping
 * the form, and an email that is already taken. submitSignUp drives splash, welcome and the
 * sign-up form, and photo writes a small PNG that both the gallery and editor results point at.
 * Clearing the LoginData preferences acts as a device with no stored login, so the following
 * signIn has to fetch the profile from the server.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.activities.SplashActivity;
import com.ebay.flookcore.ui.fragments.welcome.CreateProfileFragment;
import com.ebay.flookcore.ui.fragments.welcome.SignupFragment;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEditText;
import com.network.manager.networking.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Signing up, then creating the profile. */
public class SignUpTest extends AppRun {

    @Test
    public void newEmailSignsUpCreatesProfileWithPhotoAndCanSignInAgain() throws IOException {
        SecondLevelActivity screen = submitSignUp("dana@example.com", "dana123");
        // Waiting for the photo button as well as the fragment makes sure the form's views exist
        // before they are filled.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CreateProfileFragment
                && screen.findViewById(R.id.bto_camara) != null);
        ((WidgetEditText) screen.findViewById(R.id.auth_edit_first_name)).setText("Dana Smith");
        ((WidgetEditText) screen.findViewById(R.id.user_description)).setText("Bikes and books");

        // The photo: gallery, then the editor hands the picture back.
        screen.findViewById(R.id.bto_camara).performClick();
        // Item 0 of the dialog is taken as the gallery choice, after which the next started
        // activity is the gallery request.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The file must exist before either result is delivered, since the same URI is handed back
        // by both the gallery and the editor.
        Uri picture = Uri.fromFile(photo(screen));
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        // The editor is started in reaction to the gallery result, so its intent can only be read
        // after that result is received.
        Intent editor = shadowOf(screen).getNextStartedActivity();
        ImageView avatar = screen.findViewById(R.id.user_image);
        // The drawable held before the editor result is kept so the wait can tell a loaded photo
        // from the placeholder.
        Drawable placeholder = avatar.getDrawable();
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, new Intent().setData(picture));
        // Picasso posts its results with delays: the clock has to move.
        waitUntil(() -> {
            // Each pass moves the main looper's clock 50 ms, and the wait ends once the avatar
            // holds a drawable other than the one saved above.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return avatar.getDrawable() != null && avatar.getDrawable() != placeholder;
        });

        shadowOf(screen).clickMenuItem(R.id.menu_skip_continue);
        assertTrue(next() instanceof HomeActivity);

        // Another phone: no stored login; the same account signs in and gets the saved profile.
        screen.getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit().clear().commit();
        // With no stored session the sign-in must load the profile, and the checks confirm the
        // name, tagline and an http picture URL were saved on the server.
        assertTrue(signIn("dana@example.com", "dana123") instanceof HomeActivity);
        UserProfile profile = AppHelper.userController.getProfile();
        assertEquals("Dana Smith", profile.getDisplayName());
        assertEquals("Bikes and books", profile.getUserTagline());
        assertTrue(profile.getProfilePictureUrl().startsWith("http://"));
    }

    @Test
    public void accentedPasswordSignsUpAndSignsInAgain() {
        // The password contains a non-ASCII letter, ê, and the same string has to work for sign-up
        // and again for sign-in after the preferences are cleared.
        SecondLevelActivity screen = submitSignUp("fern@example.com", "fenêtre123");
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CreateProfileFragment
                && screen.findViewById(R.id.bto_camara) != null);
        shadowOf(screen).clickMenuItem(R.id.menu_skip_continue);
        assertTrue(next() instanceof HomeActivity);
        screen.getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit().clear().commit();
        assertTrue(signIn("fern@example.com", "fenêtre123") instanceof HomeActivity);
    }

    @Test
    public void skipWithoutNameOrTaglineGoesHome() {
        SecondLevelActivity screen = submitSignUp("erin@example.com", "erin123");
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CreateProfileFragment
                && screen.findViewById(R.id.bto_camara) != null);
        // Skipping with both fields empty still leads home with the user logged in.
        shadowOf(screen).clickMenuItem(R.id.menu_skip_continue);
        assertTrue(next() instanceof HomeActivity);
        assertTrue(AppHelper.userController.isLoggedIn());
    }

    @Test
    public void takenEmailShowsDialogAndStaysOnForm() {
        // The email belongs to an existing account, so the dialog shows the network library's
        // already-created message and the sign-up fragment stays in the container.
        SecondLevelActivity screen = submitSignUp("alice@example.com", "other123");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.sign_up_failure_title), shadowOf(dialog).getTitle().toString());
        assertEquals(screen.getString(com.network.manager.R.string.LoginFailureAlreadyCreated), shadowOf(dialog).getMessage().toString());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignupFragment);
        assertFalse(AppHelper.userController.isLoggedIn());
    }

    /** Launcher, welcome, Sign up; fills the form and submits it. */
    private static SecondLevelActivity submitSignUp(String email, String password) {
        // The server is started before the splash, because the splash contacts it as soon as it is
        // set up.
        server();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity welcome = next();
        // The splash finished itself; Android destroys it, so its replies stop (a later start has its own).
        splash.pause().stop().destroy();
        welcome.findViewById(R.id.btnSigUp).performClick();
        SecondLevelActivity signUp = next();
        waitUntil(() -> signUp.findViewById(R.id.auth_button_signup) != null);
        ((EditText) signUp.findViewById(R.id.auth_edit_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.auth_edit_password)).setText(password);
        // The helper returns right after the click; callers wait for either the profile fragment
        // or the failure dialog.
        signUp.findViewById(R.id.auth_button_signup).performClick();
        return signUp;
    }

    private static File photo(Context context) throws IOException {
        // The fixed file name means every call overwrites the same cache file.
        File file = new File(context.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 40 ARGB_8888 bitmap compressed as PNG gives a small decodable image (PNG is
            // lossless, so the quality of 100 is ignored); try-with-resources closes the stream
            // before the file is used.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
