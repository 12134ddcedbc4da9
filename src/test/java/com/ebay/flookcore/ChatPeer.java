package com.ebay.flookcore;

import android.os.Bundle;

import com.quickblox.auth.QBAuth;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A seeded buyer on their own device: in the same in-process chat service the app uses, starts a
 * conversation about a seller's ad (with the ad data the app stores in it) and writes the first
 * message, then leaves. Runs before the device's user signs in, since the service keeps one login.
 */
final class ChatPeer {

    private ChatPeer() {
    }

    /** Users as seeded: {user id, chat id, chat token, display name}. */
    static final String[] ALICE = {"1001", "5001", "chat-token-alice", "Alice Martin"};
    static final String[] BOB = {"1002", "5002", "chat-token-bob", "Bob Chen"};
    static final String[] CAROL = {"1003", "5003", "chat-token-carol", "Carol Singh"};

    /** Returns the new dialog's id; the ad's description as the app stores it: " price title". */
    static String buyerWrites(String[] buyer, String[] seller, String adId, String adDescription, String text) throws Exception {
        List<Object> results = new CopyOnWriteArrayList<>();
        QBChatService.init(RuntimeEnvironment.getApplication());
        QBAuth.createFromExistentToken(buyer[2], null);
        QBUser user = new QBUser(Integer.parseInt(buyer[1]));
        user.setPassword(buyer[2]);
        QBChatService.getInstance().login(user, new QBEntityCallbackImpl<Void>() {
            @Override
            public void onSuccess() {
                results.add(user);
            }
        });
        AppRun.waitUntil(() -> results.size() == 1);

        QBDialog dialog = new QBDialog();
        dialog.setType(QBDialogType.GROUP);
        dialog.setOccupantsIds(new ArrayList<>(Arrays.asList(Integer.valueOf(buyer[1]), Integer.valueOf(seller[1]))));
        Map<String, String> data = new HashMap<>();
        data.put("data[ad_id]", adId);
        data.put("data[ad_description]", adDescription);
        data.put("data[buyer_id]", buyer[0]);
        data.put("data[buyer_username]", buyer[3]);
        data.put("data[buyer_external_id]", buyer[1]);
        data.put("data[seller_id]", seller[0]);
        data.put("data[seller_username]", seller[3]);
        data.put("data[seller_external_id]", seller[1]);
        dialog.setData(data);
        QBChatService.getInstance().getGroupChatManager().createDialog(dialog, new QBEntityCallbackImpl<QBDialog>() {
            @Override
            public void onSuccess(QBDialog created, Bundle params) {
                results.add(created);
            }
        });
        AppRun.waitUntil(() -> results.size() == 2);
        QBDialog created = (QBDialog) results.get(1);
        QBGroupChat chat = QBChatService.getInstance().getGroupChatManager().createGroupChat(created.getRoomJid());
        chat.join(new DiscussionHistory());
        QBChatMessage message = new QBChatMessage();
        message.setBody(text);
        chat.sendMessage(message);

        QBChatService.getInstance().logout(new QBEntityCallbackImpl<Void>() {
            @Override
            public void onSuccess() {
                results.add(created);
            }
        });
        AppRun.waitUntil(() -> results.size() == 3);
        QBChatService.getInstance().destroy();
        return created.getDialogId();
    }
}
