/*
 * Emails a seller from an ad's detail. contactOptions opens the contact popup; the tests pick
 * email, fill the EmailSellerFragment form and send with the menu item. Proof of sending is the
 * server's recorded replies, read from replies/reply-to-ad through ItemDetailTest.recorded, where
 * each entry holds ad id, sender email, message and the send-a-copy flag. The first test also
 * covers the error for a blank message, the return to the detail fragment, the success toast, and
 * the user controller keeping the copy choice.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.fragments.details.EmailSellerFragment;
import com.ebay.flookcore.ui.fragments.details.ItemDetailContainerFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Email the seller from the detail; the server stores the reply. */
public class EmailSellerTest extends AppRun {

    /** The detail's contact button opens the call / email choice; returns its content. */
    static View contactOptions(Activity detail) {
        // The contact button becomes visible only once the detail has loaded, so the click waits
        // for it.
        waitUntil(() -> detail.findViewById(R.id.btn_action).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_action).performClick();
        // The popup is the application's most recent one, and it must already be showing when
        // returned.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void emailSellerSendsReply() {
        FragmentActivity detail = (FragmentActivity) ItemDetailTest.openDetail(signIn("bob@example.com", "bob123"), "2001", "1001");
        waitUntil(() -> ItemDetailTest.text(detail, R.id.tv_user_detail_nickname).contains("Alice"));
        contactOptions(detail).findViewById(R.id.email_container_widget_seller).performClick();
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EmailSellerFragment);
        // Idling the main looper lets the new fragment fill its fields, such as the name prefilled
        // with the signed-in user's display name.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Bob Chen", ((EditText) detail.findViewById(R.id.edit_text_user_name)).getText().toString());
        EditText message = detail.findViewById(R.id.edit_text_message_seller);

        // An empty message is refused.
        message.setText(" ");
        shadowOf(detail).clickMenuItem(R.id.send_menu_item);
        // A message of a single space counts as empty: the field gets the error_empty_field error,
        // and no reply is recorded, since the later wait finds exactly one.
        assertEquals(detail.getString(R.string.error_empty_field), String.valueOf(message.getError()));

        ((CheckBox) detail.findViewById(R.id.chkSendACopy)).setChecked(true);
        message.setText("Is the table still available?");
        shadowOf(detail).clickMenuItem(R.id.send_menu_item);
        waitUntil(() -> replies().size() == 1);
        // The recorded fields are ad 2001, the sender's email, the message, and "true" from the
        // checked copy box.
        assertArrayEquals(new String[] {"2001", "bob@example.com", "Is the table still available?", "true"}, replies().get(0));
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ItemDetailContainerFragment);
        assertEquals(detail.getString(R.string.message_successful_email_sent), ItemDetailTest.toast());
        // requiresCopy returning true shows the checked copy box is remembered after sending.
        assertTrue(AppHelper.userController.requiresCopy());
    }

    @Test
    public void accentedNameSendsReply() {
        FragmentActivity detail = (FragmentActivity) ItemDetailTest.openDetail(signIn("bob@example.com", "bob123"), "2001", "1001");
        contactOptions(detail).findViewById(R.id.email_container_widget_seller).performClick();
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EmailSellerFragment);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) detail.findViewById(R.id.edit_text_user_name)).setText("Zoë Chen");
        ((EditText) detail.findViewById(R.id.edit_text_message_seller)).setText("Is the table still available?");
        // A name with a non-ASCII letter must still send; only the message field of the recorded
        // reply is compared.
        shadowOf(detail).clickMenuItem(R.id.send_menu_item);
        waitUntil(() -> replies().size() == 1);
        assertEquals("Is the table still available?", replies().get(0)[2]);
    }

    static List<String[]> replies() {
        return ItemDetailTest.recorded("replies/reply-to-ad");
    }
}
