/*
 * Robolectric tests of the share action on an ad's detail screen. A click must start a chooser
 * whose wrapped send intent carries the app's subject line. An ad paused on the server must show
 * an alert instead. Each test signs in, opens the detail screen through ItemDetailTest.openDetail,
 * clicks share and reads the result from the shadow application or the latest dialog.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** Share an ad through the chooser, with the text the app writes for it. */
public class ShareAdTest extends AppRun {

    @Test
    public void shareOpensChooserWithAdText() {
        // A messaging app that takes shared text is installed.
        ComponentName mms = new ComponentName("com.android.mms", "com.android.mms.ComposeActivity");
        // The activity and its send filter are registered before the click so that a query for
        // text/plain send handlers can find one; the test then reads targets[0] from the chooser's
        // initial intents.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mms);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType declares a checked exception even for a well-formed type, so rethrowing it
        // as AssertionError fails the test instead of needing a throws clause.
        try {
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mms, send);

        Activity detail = ItemDetailTest.openDetail(signIn("bob@example.com", "bob123"), "2001", "1001");
        detail.findViewById(R.id.view_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject is price, title and a fixed suffix, and the double space between the title
        // and the suffix is part of the expected text.
        assertEquals("$250.00 Oak dining table  on Flook", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        Parcelable[] targets = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        String body = ((Intent) targets[0]).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Oak dining table") && body.contains("/ads/2001"));
    }

    @Test
    public void sharedPriceKeepsItsCents() {
        Activity detail = ItemDetailTest.openDetail(signIn("bob@example.com", "bob123"), "2006", "1003");
        detail.findViewById(R.id.view_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A price with a cents part, 27.50, must keep both decimals rather than print as 27.5.
        assertEquals("$27.50 French lessons  on Flook", shared.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void adWithoutPublicPageCannotBeShared() throws Exception {
        // The seller paused the ad: it has no public page.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server().getPort() + "/users/1001/ads/paused/2002").openConnection();
        // The PUT to user 1001's paused-ads path must answer 204 before the detail screen is
        // opened, so the app loads the ad already paused.
        c.setRequestMethod("PUT");
        assertEquals(204, c.getResponseCode());
        Activity detail = ItemDetailTest.openDetail(signIn("bob@example.com", "bob123"), "2002", "1001");
        detail.findViewById(R.id.view_share).performClick();
        assertEquals(detail.getString(R.string.share_ad_cannot_share_this_ad_momentarily),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
