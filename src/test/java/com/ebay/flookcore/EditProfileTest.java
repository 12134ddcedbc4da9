/*
 * Follows a signed-in user from the account hub into edit profile. The user picks a photo through
 * the gallery and image-editor results, changes name and tagline, presses back and accepts the
 * save prompt. The test then checks the success toast, that the uploaded photo URL points at the
 * local server, the profile text the server stored, and that a reopened hub shows the new values.
 * photoFile writes a 40x40 PNG into the cache directory, and its file Uri is returned as the
 * result of both the gallery request and the editor request.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.views.slidingPanel.SlidingUpPanelLayout;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Edit profile, opened from the account hub, saves name, tagline and photo to the server. */
public class EditProfileTest extends AppRun {

    @Test
    public void backWithChangesAsksThenSavesAndHubShowsNewValues() throws Exception {
        HomeActivity home = signIn("alice@example.com", "alice123");
        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hub = next();
        // A non-empty description means the hub's data has loaded before edit is opened.
        waitUntil(() -> text(hub, R.id.txt_user_profile_description).length() > 0);
        hub.findViewById(R.id.btn_bottom).performClick();
        SecondLevelActivity edit = next();

        // A photo from the gallery, passed through the image editor.
        edit.findViewById(R.id.avatarContainer).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 0 of the avatar chooser leads to the gallery request that is answered below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri photo = photoFile(edit);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        // The gallery result triggers a second request, for the image editor, which receives the
        // same file Uri.
        Intent editor = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(editor, Activity.RESULT_OK, new Intent().setData(photo));
        ImageView avatar = edit.findViewById(R.id.user_image);
        // The image loader delivers after a short delay on the (paused) clock.
        waitUntil(() -> {
            // Each poll advances the paused main looper by 100 ms so delayed loader posts run; the
            // loop ends once the avatar holds a bitmap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return avatar.getDrawable() instanceof BitmapDrawable;
        });
        ((WidgetEditText) edit.findViewById(R.id.auth_edit_first_name)).setText("Alice M");
        ((WidgetEditText) edit.findViewById(R.id.user_description)).setText("Old bikes only");

        // With unsaved changes, back shows a prompt titled edit_profile_back_pressed instead of
        // leaving; its positive button saves, then the screen finishes.
        edit.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.edit_profile_back_pressed), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(edit.getString(R.string.update_profile_success_msg), ShadowToast.getTextOfLatestToast());

        String photoUrl = AppHelper.userController.getProfile().getProfilePictureUrl();
        // The uploaded photo is served under this server's /images/ path.
        assertTrue(photoUrl.startsWith("http://localhost:" + server().getPort() + "/images/"));
        // The stored profile is checked as raw text: name and tagline each appear between ">" and
        // "<", along with the photo URL.
        String saved = ItemDetailTest.get("users/1001/profile");
        assertTrue(saved.contains(">Alice M<") && saved.contains(">Old bikes only<") && saved.contains(photoUrl));

        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hubAgain = next();
        SlidingUpPanelLayout panel = hubAgain.findViewById(R.id.view_user_profile);
        // Sliding is enabled once the hub's refresh from the server has arrived.
        waitUntil(panel::isSlidingEnabled);
        assertEquals("Old bikes only", text(hubAgain, R.id.txt_user_profile_description));
        assertEquals("Alice M", text(hubAgain, R.id.tv_user_nickname).trim());
        assertEquals(photoUrl, AppHelper.userController.getProfile().getProfilePictureUrl());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Uri photoFile(Activity activity) throws Exception {
        // A blank 40x40 ARGB bitmap is compressed to PNG at quality 100; try-with-resources closes
        // the stream before the Uri is handed out.
        File file = new File(activity.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
