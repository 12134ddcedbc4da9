/*
 * Exercises the in-app chat between a buyer and a seller through the app's message-box controller
 * and the QuickBlox chat service running in the same process. chatAboutTheTable opens a
 * conversation from an ad's detail. From there, the tests send from the input, inject the other
 * side's messages straight into a dialog's group chat, end the chat session, or start from a
 * conversation that ChatPeer seeded. State is read both from the controller (its dialogs, messages
 * and statuses) and from the views, with waitUntil polling for results that arrive asynchronously.
 * ChatPeer.buyerWrites is always called before signIn, because the chat service holds one login at
 * a time.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.messagebox.MBDialog;
import com.ebay.flookcore.app.messagebox.MBError;
import com.ebay.flookcore.app.messagebox.MBMessage;
import com.ebay.flookcore.app.messagebox.MBSuccess;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.ItemDetailActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A buyer chats with a seller from the ad's details; a deleted ad closes the conversation. */
public class ChatWithSellerTest extends AppRun {

    /** The conversation screen opened from the details of Alice's table (2001), ready for input. */
    static SecondLevelActivity chatAboutTheTable(HomeActivity home) {
        // Opens the detail of ad 2001, owned by user 1001; its first option button starts the chat
        // and is clicked only once shown.
        AppHelper.screenManager.showItemDetail(home, "2001", "1001", true, "");
        ItemDetailActivity detail = next();
        waitUntil(() -> detail.findViewById(R.id.btn_option_one).isShown());
        detail.findViewById(R.id.btn_option_one).performClick();
        SecondLevelActivity chat = next();
        // The input is enabled once the conversation is ready, so callers can type into it right
        // away.
        waitUntil(() -> chat.findViewById(R.id.input_text).isEnabled());
        return chat;
    }

    @Test
    public void buyerWritesFromTheAdAndTheSellersReplyArrives() throws Exception {
        List<Object> events = new CopyOnWriteArrayList<>();
        // Collects the type of every success event so the test can wait for the chat list
        // retrieval; error events are ignored.
        AppHelper.messageboxController.addListener(new MessageBoxController.MessageboxEventNotificator() {
            @Override
            public void onMBEvent(MBSuccess event) {
                events.add(event.eventType);
            }

            @Override
            public void onMBErrorEvent(MBError error) {
            }
        });
        HomeActivity home = signIn("bob@example.com", "bob123");
        // The chat login lists the user's conversations (none yet) before the buyer goes on.
        waitUntil(() -> events.contains(MessageBoxEvent.MessageBoxSuccessIdentificator.RETRIEVED_CHATS));
        SecondLevelActivity chat = chatAboutTheTable(home);
        ((EditText) chat.findViewById(R.id.input_text)).setText("Is the table still available?");
        chat.findViewById(R.id.send_button).performClick();
        RecyclerView messages = chat.findViewById(R.id.messages_recycler);
        // One adapter item means the sent message is listed; the controller's dialog for ad 2001
        // then carries the seller's chat id 5001, the id seeded for user 1001.
        waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);
        MBDialog dialog = AppHelper.messageboxController.getDialogRelatedWithAd("2001");
        assertEquals("5001", dialog.getSellerQBId());

        // The seller answers into the same in-process chat service.
        QBChatMessage reply = new QBChatMessage();
        reply.setSenderId(5001);
        reply.setBody("Yes, come by tomorrow");
        // A message with sender id 5001, sent through the dialog's own chat, stands for the
        // seller's answer, and the list grows to two items.
        dialog.getChat().sendMessage(reply);
        waitUntil(() -> messages.getAdapter().getItemCount() == 2);
        // The header shows the ad description in its stored form, a leading space, then the price,
        // then the title.
        assertEquals(" $250 Oak Dining Table", ((TextView) chat.findViewById(R.id.ad_desc)).getText().toString());

        // Tapping the header opens the ad's detail again.
        chat.findViewById(R.id.header_chat_container).performClick();
        assertTrue(next() instanceof ItemDetailActivity);
    }

    @Test
    public void aMessageInAnotherChatLeavesTheNewConversationOpen() throws Exception {
        // User 1003 (chat id 5003) writes to user 1002 about ad 2003 before 1002 signs in, so the
        // signed-in user starts with exactly one dialog.
        ChatPeer.buyerWrites(ChatPeer.CAROL, ChatPeer.BOB, "2003", " $6,500 2008 Honda Civic", "Is the Civic still for sale?");
        HomeActivity home = signIn("bob@example.com", "bob123");
        waitUntil(() -> AppHelper.messageboxController.getDialogs().size() == 1);
        MBDialog other = AppHelper.messageboxController.getDialogs().get(0);
        // Waiting for the join means the later send goes into a room the app has already entered.
        waitUntil(other::isJoined);
        SecondLevelActivity chat = chatAboutTheTable(home);

        // Carol writes again in her chat with Bob while his new conversation about 2001 is open.
        QBChatMessage message = new QBChatMessage();
        message.setSenderId(5003);
        message.setBody("I can pick it up today");
        other.getChat().sendMessage(message);
        // After that message reaches the other dialog, the conversation about 2001 must still be
        // open with its input enabled.
        waitUntil(() -> "I can pick it up today".equals(other.getLastMessageSent()));
        waitUntil(() -> chat.findViewById(R.id.input_text).isEnabled());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aMessageWrittenWhileTheChatIsLoggedOutIsMarkedFailed() {
        SecondLevelActivity chat = chatAboutTheTable(signIn("bob@example.com", "bob123"));
        ((EditText) chat.findViewById(R.id.input_text)).setText("Is the table still available?");
        chat.findViewById(R.id.send_button).performClick();
        // A one-slot array lets the lambda both store and test the dialog, since a lambda can
        // capture only effectively final locals.
        MBDialog[] dialog = new MBDialog[1];
        waitUntil(() -> (dialog[0] = AppHelper.messageboxController.getDialogRelatedWithAd("2001")) != null
                && dialog[0].getConversationMessages().size() == 1);

        // The chat session ends while the device stays online.
        QBChatService.getInstance().destroy();
        ((EditText) chat.findViewById(R.id.input_text)).setText("Could you hold it until Friday?");
        // With the chat service destroyed, the second send is still added to the conversation, at
        // index 1, and its status becomes FAILED; the first message stays at index 0.
        chat.findViewById(R.id.send_button).performClick();
        waitUntil(() -> dialog[0].getConversationMessages().size() == 2
                && dialog[0].getConversationMessages().get(1).getStatus() == MBMessage.MBMessageStatus.FAILED);
    }

    @Test
    public void conversationAboutADeletedAdKeepsTheInputOff() throws Exception {
        // User 1002 writes to user 1001 about ad 2999; opening that existing conversation should
        // raise an alert naming "Kitchen Chairs", the title part of the seeded description.
        ChatPeer.buyerWrites(ChatPeer.BOB, ChatPeer.ALICE, "2999", " $40 Kitchen Chairs", "Are the chairs still there?");
        HomeActivity home = signIn("bob@example.com", "bob123");
        waitUntil(() -> AppHelper.messageboxController.getDialogs().size() == 1);
        AppHelper.screenManager.showChatConversationExistingScreen(home, AppHelper.messageboxController.getDialogs().get(0));
        SecondLevelActivity chat = next();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The ad \"Kitchen Chairs\" has been deleted.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(chat.findViewById(R.id.input_text).isEnabled());
        chat.findViewById(R.id.header_chat_container).performClick();
        // For a deleted ad the header tap starts no activity, so the next started activity is
        // null.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
