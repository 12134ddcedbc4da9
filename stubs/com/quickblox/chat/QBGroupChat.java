// Stand-in for the QuickBlox SDK's QBGroupChat: the room of one group dialog; sends messages into it and
// hands what arrives to its message listeners on the main thread.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.LocalBackend;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.muc.DiscussionHistory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBGroupChat {

    private final QBChatService service;
    private final String dialogId;
    private final List<QBMessageListener<QBGroupChat>> listeners = new CopyOnWriteArrayList<QBMessageListener<QBGroupChat>>();
    private volatile boolean joined;

    QBGroupChat(QBChatService service, String dialogId) {
        this.service = service;
        this.dialogId = dialogId;
    }

    /** Joins the room; only the dialog's occupants may. No earlier message is replayed. */
    public void join(DiscussionHistory history) throws XMPPException {
        if (service.getUser() == null) {
            throw new IllegalStateException("Not connected");
        }
        synchronized (LocalBackend.DIALOGS) {
            QBDialog dialog = LocalBackend.DIALOGS.get(dialogId);
            if (dialog == null || !dialog.getOccupants().contains(service.getUser().getId())) {
                throw new XMPPException.XMPPErrorException(new XMPPError(XMPPError.Condition.not_authorized));
            }
        }
        joined = true;
    }

    public void leave() {
        joined = false;
    }

    public boolean isJoined() {
        return joined;
    }

    public void addMessageListener(QBMessageListener<QBGroupChat> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Sends as the logged-in user unless the message names its sender. */
    public void sendMessage(QBChatMessage message) throws XMPPException {
        message.setDialogId(dialogId);
        if (service.getUser() == null) {
            throw new IllegalStateException("Not connected");
        }
        if (!joined) {
            throw new XMPPException.XMPPErrorException(new XMPPError(XMPPError.Condition.not_acceptable));
        }
        if (message.getSenderId() == null) {
            message.setSenderId(service.getUser().getId());
        }
        service.deliver(dialogId, message);
    }

    void receive(final QBChatMessage message) {
        if (!joined) {
            return;
        }
        LocalBackend.post(new Runnable() {
            @Override
            public void run() {
                for (QBMessageListener<QBGroupChat> listener : listeners) {
                    listener.processMessage(QBGroupChat.this, message.clone());
                }
            }
        });
    }
}
