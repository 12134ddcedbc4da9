package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.messagebox.MBDialog;
import com.ebay.flookcore.app.messagebox.MBError;
import com.ebay.flookcore.app.messagebox.MBMessage;
import com.ebay.flookcore.app.messagebox.MBSuccess;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent.MessageBoxSuccessIdentificator;
import com.network.manager.networking.model.UserAuthentication;
import com.network.manager.networking.model.UserProfile;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBPrivacyList;
import com.quickblox.chat.model.QBPrivacyListItem;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBRequestGetBuilder;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The chat rules J19-J21 rest on, through the app's MessageBoxController over the in-process chat service. */
public class ChatRulesTest extends AppRun {
    private static final int BUYER = 7;
    private static final int SELLER = 9;
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private MessageBoxController controller;

    @Before
    public void logIn() {
        AppHelper.userController.setProfile(new UserProfile(new UserAuthentication("u7", "buyer@example.test", "t7",
                String.valueOf(BUYER), "buyer@example.test", "qb-token")));
        controller = AppHelper.messageboxController;
        controller.addListener(new MessageBoxController.MessageboxEventNotificator() {
            @Override
            public void onMBEvent(MBSuccess event) {
                events.add(event.eventType);
            }

            @Override
            public void onMBErrorEvent(MBError error) {
                events.add(error.errorType);
            }
        });
        controller.login();
        waitUntil(() -> events.contains(MessageBoxSuccessIdentificator.RETRIEVED_CHATS));
    }

    @Test
    public void sentMessageReachesDialogAndHistoryAndBlockedUserLandsInPrivacyList() {
        Bundle ad = new Bundle();
        ad.putString("ad_id", "ad-1");
        ad.putInt("opponent_id", SELLER);
        controller.createConversationInAd(ad);
        waitUntil(() -> events.contains(MessageBoxSuccessIdentificator.JOINED_CHAT));
        MBDialog dialog = controller.getDialogRelatedWithAd("ad-1");

        dialog.sendMessage("Is it still available?");
        MBMessage sent = dialog.getConversationMessages().get(0);
        // The room hands the message back to the dialog's listener, which marks it sent.
        waitUntil(() -> sent.getStatus() == MBMessage.MBMessageStatus.SENT);
        List<QBChatMessage> history = new ArrayList<>();
        QBChatService.getDialogMessages(new QBDialog(dialog.getDialogId()), new QBRequestGetBuilder(),
                new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {
                    @Override
                    public void onSuccess(ArrayList<QBChatMessage> messages, Bundle params) {
                        history.addAll(messages);
                    }
                });
        waitUntil(() -> !history.isEmpty());
        assertEquals("Is it still available?", history.get(0).getBody());
        assertEquals(Integer.valueOf(BUYER), history.get(0).getSenderId());

        waitUntil(() -> blockList() != null);
        controller.flagSeller(String.valueOf(SELLER), true);
        waitUntil(() -> events.contains(MessageBoxSuccessIdentificator.BLOCKED_USER));
        assertTrue(controller.isUserBlocked(String.valueOf(SELLER)));
        QBPrivacyListItem item = blockList().getItems().get(0);
        assertEquals(String.valueOf(SELLER), item.getValueForType());
        assertFalse(item.isAllow());
    }

    private static QBPrivacyList blockList() {
        return QBChatService.getInstance().getPrivacyListsManager().getPrivacyList("users_blocked");
    }
}
