/*
 * Flags ad 2001 twice from its detail screen. The first flag uses the first reason in the list;
 * the second uses the fifth, which opens a second dialog asking for a comment. Each flag is
 * checked in the server's recorded flags/ads entries as ad id, reason code and comment, and the
 * first is also followed by the success toast.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Flag an ad with a reason the splash stored; the server records it and the "flagged" toast shows. */
public class FlagAdTest extends AppRun {

    @Test
    public void flagWithReasonAndWithComment() throws Exception {
        Activity detail = ItemDetailTest.openDetail(signIn("bob@example.com", "bob123"), "2001", "1001");
        detail.findViewById(R.id.txt_flag_this_ad).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog reasons = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The first item, "Spam or advertising", is recorded as code SPAM with an empty comment.
        assertEquals("Spam or advertising", reasons.getItems()[0].toString());
        reasons.clickOnItem(0);
        waitUntil(() -> flags().size() == 1);
        assertArrayEquals(new String[] {"2001", "SPAM", ""}, flags().get(0));
        waitUntil(() -> ItemDetailTest.toast().equals(detail.getString(R.string.flag_ad_success_message)));

        // "Other" asks for a comment first.
        detail.findViewById(R.id.txt_flag_this_ad).performClick();
        waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null);
        // Item 4 is the "Other" reason; instead of sending at once, it opens a dialog whose view
        // is an EditText.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(comment).getView()).setText("Sold elsewhere");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> flags().size() == 2);
        // The second entry carries code OTHER and the typed comment.
        assertArrayEquals(new String[] {"2001", "OTHER", "Sold elsewhere"}, flags().get(1));
    }

    private static List<String[]> flags() {
        return ItemDetailTest.recorded("flags/ads");
    }
}
