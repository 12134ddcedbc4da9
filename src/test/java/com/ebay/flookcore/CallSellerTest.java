/*
 * Opens ad 2001 of user 1001 as another user, taps the call option, checks that the confirmation
 * shows the seller's number, confirms, and expects a call intent to that number.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Call the seller from the detail: a confirmation, then the call with the seller's number. */
public class CallSellerTest extends AppRun {

    @Test
    public void confirmedCallDialsSeller() {
        Activity detail = ItemDetailTest.openDetail(signIn("bob@example.com", "bob123"), "2001", "1001");
        waitUntil(() -> ItemDetailTest.text(detail, R.id.tv_user_detail_nickname).contains("Alice"));
        EmailSellerTest.contactOptions(detail).findViewById(R.id.call_container_widget_seller).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The string resource is a format with the number filled in.
        assertEquals(String.format(detail.getString(R.string.message_dialog_call), "604-555-0101"),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call intent is not built into an activity; it is only read from the started-activity
        // queue.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:604-555-0101", call.getDataString());
    }
}
