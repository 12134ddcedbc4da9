// Stand-in for the QuickBlox SDK's QBGroupChatManager: creates, updates and deletes group dialogs of the
// in-process chat service and hands out the chat of a dialog's room.
package com.quickblox.chat;

import com.quickblox.auth.QBAuth;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.LocalBackend;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBRequestUpdateBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QBGroupChatManager {

    static final String ROOM_SUFFIX = "@muc.chat.local";
    private final QBChatService service;
    private final Map<String, QBGroupChat> chats = new HashMap<String, QBGroupChat>();

    QBGroupChatManager(QBChatService service) {
        this.service = service;
    }

    public void createDialog(QBDialog dialog, QBEntityCallback<QBDialog> callback) {
        QBUser current = service.getUser();
        if (current == null || !QBAuth.hasSession()) {
            LocalBackend.error(callback, LocalBackend.ERROR_NO_SESSION);
            return;
        }
        QBDialog stored = dialog.clone();
        // The server would assign the id; here it is the next counter value as 24 hex digits, and
        // the room JID is that id plus a fixed suffix.
        String id = String.format("%024x", LocalBackend.nextId());
        stored.setDialogId(id);
        stored.setRoomJid(id + ROOM_SUFFIX);
        if (!stored.getOccupants().contains(current.getId())) {
            stored.getOccupants().add(current.getId());
        }
        synchronized (LocalBackend.DIALOGS) {
            LocalBackend.DIALOGS.put(id, stored);
            LocalBackend.HISTORY.put(id, new ArrayList<QBChatMessage>());
            LocalBackend.UNREAD.put(id, new HashMap<Integer, Integer>());
            LocalBackend.success(callback, QBChatService.copyFor(stored, current.getId()));
        }
    }

    /** Adds the values pushed onto "occupants_ids" to the dialog's occupants. */
    public void updateDialog(QBDialog dialog, QBRequestUpdateBuilder builder, QBEntityCallback<QBDialog> callback) {
        QBUser current = service.getUser();
        if (current == null || !QBAuth.hasSession()) {
            LocalBackend.error(callback, LocalBackend.ERROR_NO_SESSION);
            return;
        }
        synchronized (LocalBackend.DIALOGS) {
            QBDialog stored = LocalBackend.DIALOGS.get(dialog.getDialogId());
            if (stored == null || !stored.getOccupants().contains(current.getId())) {
                LocalBackend.error(callback, QBChatService.ERROR_NOT_FOUND);
                return;
            }
            // Only values pushed onto occupants_ids are applied; the dialog's other fields, such
            // as a new name, are ignored, unlike the library's request.
            for (Object value : builder.getPushed("occupants_ids")) {
                Integer occupant = Integer.valueOf(value.toString());
                if (!stored.getOccupants().contains(occupant)) {
                    stored.getOccupants().add(occupant);
                }
            }
            LocalBackend.success(callback, QBChatService.copyFor(stored, current.getId()));
        }
    }

    public void deleteDialog(String dialogId, QBEntityCallback<Void> callback) {
        QBUser current = service.getUser();
        if (current == null || !QBAuth.hasSession()) {
            LocalBackend.error(callback, LocalBackend.ERROR_NO_SESSION);
            return;
        }
        synchronized (LocalBackend.DIALOGS) {
            QBDialog stored = LocalBackend.DIALOGS.get(dialogId);
            if (stored == null || !stored.getOccupants().contains(current.getId())) {
                LocalBackend.error(callback, QBChatService.ERROR_NOT_FOUND);
                return;
            }
            LocalBackend.DIALOGS.remove(dialogId);
            LocalBackend.HISTORY.remove(dialogId);
            LocalBackend.UNREAD.remove(dialogId);
        }
        LocalBackend.success(callback, null);
    }

    /** The chat of a dialog's room (see {@link QBDialog#getRoomJid()}), the same object on each call. */
    public synchronized QBGroupChat createGroupChat(String roomJid) {
        QBGroupChat chat = chats.get(roomJid);
        if (chat == null) {
            chat = new QBGroupChat(service, roomJid.substring(0, roomJid.indexOf('@')));
            chats.put(roomJid, chat);
        }
        return chat;
    }

    synchronized void leaveAll() {
        for (QBGroupChat chat : chats.values()) {
            chat.leave();
        }
    }

    synchronized void dispatch(String dialogId, QBChatMessage message) {
        QBGroupChat chat = chats.get(dialogId + ROOM_SUFFIX);
        if (chat != null) {
            chat.receive(message);
        }
    }
}
