/*
 * Covers the post-ad form opened from Home's post action: a guest who logs in mid-post, a post the
 * server makes payable, validation, picker results, a map point outside the province, and draft
 * autosave with its limit. The DeviceGeocoder shadow, applied through @Config, answers every
 * reverse geocode with a British Columbia address, or with the static place when a test sets it.
 * Static helpers fill the form step by step and run PostAdService by hand; MyAdEditDeleteTest uses
 * type, choose and runPostService too. place is static and shared by every test, so a test that
 * sets it resets it in finally.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.core.services.PostAdService;
import com.ebay.flookcore.ui.activities.AdPostedActivity;
import com.ebay.flookcore.ui.activities.PostAdActivity;
import com.ebay.flookcore.ui.fragments.categories.CategoriesFragment;
import com.ebay.flookcore.ui.fragments.postad.PostAdCategoryAttributesFragment;
import com.ebay.flookcore.ui.fragments.postad.PostAdLocationFragment;
import com.ebay.flookcore.ui.fragments.postad.PostAdMainFragment;
import com.ebay.flookcore.ui.fragments.welcome.LoginFragment;
import com.ebay.flookcore.ui.widgets.PictureStrip;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEditText;
import com.network.manager.networking.model.Category;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Posting an ad from Home's post action up to the "ad posted" screen, and the form's rules. */
@Config(shadows = PostAdTest.DeviceGeocoder.class)
public class PostAdTest extends AppRun {

    /** The device's geocoder, which has no data under Robolectric: every point is in British Columbia. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /** When set, the address of every point instead. */
        static Address place;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (place != null) {
                return Collections.singletonList(place);
            }
            // Only the country code and province are filled in.
            // pointWithoutCountryOnTheMapIsRefused sets place to an Address that has neither.
            Address address = new Address(Locale.CANADA);
            address.setCountryCode("CA");
            address.setAdminArea("British Columbia");
            return Collections.singletonList(address);
        }
    }

    /**
     * The fragment now in the form's container; the cast fails for any activity other than
     * PostAdActivity.
     */
    static Fragment shown(Activity a) {
        return ((PostAdActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Types into a form field as a person would: it takes the focus, and keeps the text once the focus moves on. */
    static void type(Activity a, int id, String text) {
        EditText field = ((WidgetEditText) a.findViewById(id)).getEditText();
        // Taking focus here also takes it from the previous field.
        // formAutosavesAndKeepsAtMostFiveDrafts types the description just to move focus off the
        // title.
        field.requestFocus();
        field.setText(text);
    }

    /** Picks the child of a top category on the category screen, then saves its attributes. */
    static void pickCategory(PostAdActivity post, int group, String name) {
        ((WidgetEditText) post.findViewById(R.id.post_ad_category)).getEditText().performClick();
        waitUntil(() -> shown(post) instanceof CategoriesFragment);
        ExpandableListView groups = post.findViewById(R.id.exp_list);
        // The group must be expanded for its children to have flat list positions.
        groups.expandGroup(group);
        int child = 0;
        // Linear scan of the group's children by name; the name must exist in that group.
        while (!name.equals(((Category) groups.getExpandableListAdapter().getChild(group, child)).getCategoryName())) {
            child++;
        }
        // The packed child position is turned into the flat position that performItemClick
        // expects.
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        waitUntil(() -> shown(post) instanceof PostAdCategoryAttributesFragment);
        // Saving the attributes screen as it is returns to the main form.
        shadowOf(post).clickMenuItem(R.id.save_menu_item);
        waitUntil(() -> shown(post) instanceof PostAdMainFragment);
    }

    /** A photo chosen in the gallery. */
    static void addPhoto(PostAdActivity post) throws IOException {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small real PNG is written so the picked file decodes as an image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        choose(post, R.id.addPhoto, file);
    }

    /** The file chosen in the gallery that the attach button (photo or video) opens. */
    static void choose(PostAdActivity post, int button, File file) {
        post.findViewById(button).performClick();
        // The attach click starts the gallery for a result, and that same request intent is
        // answered so the form's result handler matches it.
        Intent gallery = shadowOf(post).getNextStartedActivityForResult().intent;
        shadowOf(post).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A long press on the map (the stand-in geocodes it), then the location screen's save. */
    static void pickLocation(PostAdActivity post) {
        post.findViewById(R.id.post_ad_text_location).performClick();
        waitUntil(() -> shown(post) instanceof PostAdLocationFragment);
        // The map's view is long-pressed, and the postal code field must show this place text
        // before saving.
        shown(post).getChildFragmentManager().findFragmentById(R.id.map).getView().performLongClick();
        waitUntil(() -> "Vancouver, BC, Canada".equals(((EditText) shown(post).getView().findViewById(R.id.post_ad_location_text_postal_code)).getText().toString()));
        shadowOf(post).clickMenuItem(R.id.post_ad_save_location_menu_item);
        waitUntil(() -> shown(post) instanceof PostAdMainFragment);
    }

    /** Runs the service the form started, as Android would, and returns its last notification. */
    static Notification runPostService() {
        Intent started;
        // Skips other queued services until PostAdService's intent. If none is queued,
        // getNextStartedService returns null and the getComponent call throws.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!PostAdService.class.getName().equals(started.getComponent().getClassName()));
        // Builds the service with the form's intent and delivers onStartCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(PostAdService.class, started).create().startCommand(0, 1).get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the notification at index 0 carries a content intent, since callers open or
        // read it.
        waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty()
                && shadowOf(nm).getAllNotifications().get(0).contentIntent != null);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** Fills the form: a category, a photo, a place on the map, title, description and price. */
    static void fill(PostAdActivity post, String category, String title) throws IOException {
        // Group 0 is the first top category, and the child with the given name is picked from it.
        pickCategory(post, 0, category);
        addPhoto(post);
        pickLocation(post);
        type(post, R.id.post_ad_edit_title, title);
        type(post, R.id.post_ad_edit_description, "Tube radio from 1950, works well.");
        type(post, R.id.post_ad_edit_price, "40");
    }

    /**
     * Signs in the seed user and opens the form from Home's post menu item.
     */
    static PostAdActivity openFormSignedIn() {
        Activity home = signIn("alice@example.com", "alice123");
        shadowOf(home).clickMenuItem(R.id.post_add_menu_item);
        return next();
    }

    static boolean postServiceStarted() {
        // Each call takes one intent off the started-services queue. The loop stops at the first
        // PostAdService intent, and the intents read before it are consumed.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (PostAdService.class.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void guestPostsAfterLoggingInAndTheAdIsInMyAds() throws IOException {
        Activity home = enterAsGuest();
        shadowOf(home).clickMenuItem(R.id.post_add_menu_item);
        PostAdActivity post = next();
        fill(post, "Electronics", "Old radio");

        // A guest is asked to log in; the log-in form returns to the filled form.
        post.findViewById(R.id.post_ad_button_post).performClick();
        // The prompt's positive button leads to the log-in form inside the same activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown(post) instanceof LoginFragment && post.findViewById(R.id.auth_edit_email) != null);
        ((EditText) post.findViewById(R.id.auth_edit_email)).setText("alice@example.com");
        ((EditText) post.findViewById(R.id.auth_edit_password)).setText("alice123");
        post.findViewById(R.id.auth_button_log_in).performClick();
        // Back on the main form, the title typed before logging in must still be there.
        waitUntil(() -> shown(post) instanceof PostAdMainFragment && shown(post).getView() != null);
        assertEquals("Old radio", ((WidgetEditText) post.findViewById(R.id.post_ad_edit_title)).getEditText().getText().toString());
        post.findViewById(R.id.post_ad_button_post).performClick();

        // The service uploads and posts; its final notification opens the posted screen.
        Notification done = runPostService();
        assertEquals(post.getString(R.string.ad_successfully_posted), done.extras.getString(Notification.EXTRA_TEXT));
        // The posted screen is built from the intent saved in the notification's PendingIntent,
        // the one that tapping the notification would start.
        AdPostedActivity posted = Robolectric.buildActivity(AdPostedActivity.class, shadowOf(done.contentIntent).getSavedIntent()).setup().get();
        posted.findViewById(R.id.btnGoToMyFlook).performClick();
        // The posted screen's button leads to the hub, whose My Ads must list the new ad.
        assertTrue(MyAdEditDeleteTest.titles(next()).contains("Old radio"));
    }

    @Test
    public void payForThisAdAnswerOpensThePayablePostedScreen() throws IOException {
        PostAdActivity post = openFormSignedIn();
        // The user already has an active ad in this category: the server asks to pay for this one.
        fill(post, "Furniture", "Pine bookcase");
        post.findViewById(R.id.post_ad_button_post).performClick();
        Notification done = runPostService();
        AdPostedActivity posted = Robolectric.buildActivity(AdPostedActivity.class, shadowOf(done.contentIntent).getSavedIntent()).setup().get();
        // The payable variant shows the payable message and has no share button.
        assertNotNull(posted.findViewById(R.id.ad_posted_payable_message));
        assertNull(posted.findViewById(R.id.btnShareThisAd));
    }

    @Test
    public void missingRequiredFieldsAreShownAndNothingIsSent() {
        PostAdActivity post = openFormSignedIn();
        type(post, R.id.post_ad_edit_title, "Lamp");
        post.findViewById(R.id.post_ad_button_post).performClick();
        // The category header and the no-location alert show, the description fails validation,
        // and no PostAdService start is queued.
        assertEquals(View.VISIBLE, post.findViewById(R.id.header_title).getVisibility());
        assertEquals(View.VISIBLE, post.findViewById(R.id.info_no_location_alert).getVisibility());
        assertFalse(((WidgetEditText) post.findViewById(R.id.post_ad_edit_description)).isValid());
        assertFalse(postServiceStarted());
    }

    @Test
    public void photoThePickerReturnsAlsoAsClipIsAddedOnce() throws IOException {
        PostAdActivity post = openFormSignedIn();
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        post.findViewById(R.id.addPhoto).performClick();
        Intent gallery = shadowOf(post).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().setData(Uri.fromFile(file));
        // The same file comes back both as data and as ClipData, yet the strip must hold only one
        // picture.
        picked.setClipData(ClipData.newRawUri(null, Uri.fromFile(file)));
        shadowOf(post).receiveResult(gallery, Activity.RESULT_OK, picked);
        assertEquals(1, ((PictureStrip) post.findViewById(R.id.pictureStrip)).getPictureCount());
    }

    @Test
    public void pointWithoutCountryOnTheMapIsRefused() {
        PostAdActivity post = openFormSignedIn();
        post.findViewById(R.id.post_ad_text_location).performClick();
        waitUntil(() -> shown(post) instanceof PostAdLocationFragment);
        // Open water: the address has no country and no province.
        DeviceGeocoder.place = new Address(Locale.CANADA);
        // The finally block resets the shared static, so later tests get the default address even
        // if the wait fails.
        try {
            shown(post).getChildFragmentManager().findFragmentById(R.id.map).getView().performLongClick();
            waitUntil(() -> post.getString(R.string.post_ad_location_not_inbc).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            DeviceGeocoder.place = null;
        }
    }

    @Test
    public void formAutosavesAndKeepsAtMostFiveDrafts() {
        PostAdActivity post = openFormSignedIn();
        type(post, R.id.post_ad_edit_title, "Draft 1");
        type(post, R.id.post_ad_edit_description, "Moves the focus on");
        // Typing the description moved focus off the title, and that triggered the autosave read
        // here.
        assertEquals("Draft 1", AppHelper.postAdController.getPostAdAutoSaved().getTitle());
        post.findViewById(R.id.post_ad_button_save_draft).performClick();
        // Six saves in all, Draft 1 to Draft 6. The button stays enabled for each; afterwards the
        // controller reports the limit reached and the latest toast is the draft warning.
        for (int i = 2; i <= 6; i++) {
            type(post, R.id.post_ad_edit_title, "Draft " + i);
            assertTrue(post.findViewById(R.id.post_ad_button_save_draft).isEnabled());
            post.findViewById(R.id.post_ad_button_save_draft).performClick();
        }
        assertTrue(AppHelper.postAdController.hasReachedDraftLimit());
        assertEquals(post.getString(R.string.post_ads_save_draft_header_warning), ShadowToast.getTextOfLatestToast());
    }
}
