/*
 * A buyer whose chat was seeded by ChatPeer blocks the seller from the hub's chats page, then
 * unblocks. While the seller is blocked, the test checks that the message input is disabled and
 * that a message sent from the seller's id adds nothing to the conversation. chooseOption performs
 * the long press, picks the menu item and confirms; the same option index first blocks and then
 * unblocks.
 */
package com.ebay.flookcore;

import static com.ebay.flookcore.MyChatsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.messagebox.MBDialog;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.quickblox.chat.model.QBChatMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A buyer blocks and unblocks the seller from the chats tab. */
public class BlockSellerTest extends AppRun {

    @Test
    public void blockedSellersMessagesStayAwayUntilUnblocked() throws Exception {
        // Seeded before sign-in so the chat exists when the app loads its dialogs.
        ChatPeer.buyerWrites(ChatPeer.BOB, ChatPeer.ALICE, "2001", " $250 Oak Dining Table", "Is the table still available?");
        HomeActivity home = signIn("bob@example.com", "bob123");
        waitUntil(() -> AppHelper.messageboxController.getDialogs().size() == 1);
        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hub = next();
        ((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page 2 of the hub holds the chats; the wait lets the single row be laid out.
        waitUntil(() -> hub.findViewById(R.id.my_chats_recycler) != null
                && ((RecyclerView) hub.findViewById(R.id.my_chats_recycler)).getChildCount() == 1);
        RecyclerView chats = hub.findViewById(R.id.my_chats_recycler);
        assertEquals("Block", text(chats.getChildAt(0), R.id.block_unblock_label));

        chooseOption(chats, 0);
        waitUntil(() -> AppHelper.messageboxController.isUserBlocked("5001"));
        waitUntil(() -> "Unblock".equals(text(chats.getChildAt(0), R.id.block_unblock_label)));

        chats.getChildAt(0).findViewById(R.id.swipe_layout).performClick();
        SecondLevelActivity conversation = next();
        RecyclerView messages = conversation.findViewById(R.id.messages_recycler);
        // Only the seeded buyer message is present.
        waitUntil(() -> messages.getAdapter().getItemCount() == 1);
        assertFalse(conversation.findViewById(R.id.input_text).isEnabled());
        MBDialog dialog = AppHelper.messageboxController.getDialogs().get(0);
        QBChatMessage fromSeller = new QBChatMessage();
        fromSeller.setSenderId(5001);
        fromSeller.setBody("Still there?");
        // Sends as chat user 5001, the blocked seller, through the dialog's own chat.
        dialog.getChat().sendMessage(fromSeller);
        // Runs the posted main-thread work so any delivery would have happened before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dialog.getConversationMessages().size());

        chooseOption(chats, 0);
        waitUntil(() -> !AppHelper.messageboxController.isUserBlocked("5001"));
        waitUntil(() -> "Block".equals(text(chats.getChildAt(0), R.id.block_unblock_label)));
    }

    /** Long press on the row, the option, then the confirmation. */
    static void chooseOption(RecyclerView list, int option) {
        // Always uses the first row; option picks the menu entry.
        list.getChildAt(0).findViewById(R.id.swipe_layout).performLongClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        // Choosing the item opens a confirmation dialog, which becomes the latest one and must be
        // showing before its button is clicked.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
