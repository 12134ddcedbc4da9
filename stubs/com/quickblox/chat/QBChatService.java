// Stand-in for the QuickBlox SDK's QBChatService: an in-process chat service (login, connection listeners,
// presence, group dialogs and their history, unread counts, privacy lists). Answers arrive on the main thread.
package com.quickblox.chat;

import android.content.Context;

import com.quickblox.auth.QBAuth;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.model.QBPrivacyList;
import com.quickblox.core.LocalBackend;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBChatService {

    static final String ERROR_NOT_FOUND = "Entity you are looking for was not found.";
    private static boolean debug;

    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final QBGroupChatManager groupChatManager = new QBGroupChatManager(this);
    private final QBPrivacyListsManager privacyListsManager = new QBPrivacyListsManager(this);
    private boolean initialized;
    private boolean reconnectionAllowed;
    private boolean sendingPresence;
    private volatile QBUser user;

    /**
     * Only stored; this stub logs nothing.
     */
    public static void setDebugEnabled(boolean enabled) {
        debug = enabled;
    }

    public static synchronized void init(Context context) {
        if (LocalBackend.chatService == null) {
            LocalBackend.chatService = new QBChatService();
        }
        getInstance().initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return getInstance() != null && getInstance().initialized;
    }

    /** Null until {@link #init(Context)}. */
    public static synchronized QBChatService getInstance() {
        return (QBChatService) LocalBackend.chatService;
    }

    /** The dialog's messages, as the request sorts and limits them; reading them marks them read for the user. */
    public static void getDialogMessages(QBDialog dialog, QBRequestGetBuilder builder, QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        QBUser current = getInstance() == null ? null : getInstance().user;
        if (current == null || !QBAuth.hasSession()) {
            LocalBackend.error(callback, LocalBackend.ERROR_NO_SESSION);
            return;
        }
        ArrayList<QBChatMessage> result = new ArrayList<QBChatMessage>();
        synchronized (LocalBackend.DIALOGS) {
            QBDialog stored = LocalBackend.DIALOGS.get(dialog.getDialogId());
            if (stored == null || !stored.getOccupants().contains(current.getId())) {
                LocalBackend.error(callback, ERROR_NOT_FOUND);
                return;
            }
            for (QBChatMessage message : LocalBackend.HISTORY.get(stored.getDialogId())) {
                result.add(message.clone());
            }
            LocalBackend.UNREAD.get(stored.getDialogId()).remove(current.getId());
        }
        // Any descending sort field reverses the stored send order, whatever field it names, where
        // the library sorts by that field; an absent one keeps send order.
        if (builder.getSortDescField() != null) {
            Collections.reverse(result);
        }
        while (result.size() > builder.getPagesLimit()) {
            result.remove(result.size() - 1);
        }
        LocalBackend.success(callback, result);
    }

    /**
     * Only stored; this stub never drops its connection, so nothing ever reconnects.
     */
    public void setReconnectionAllowed(boolean allowed) {
        reconnectionAllowed = allowed;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Succeeds at once with no network traffic, where the library first connects to the chat
     * server.
     */
    public void login(final QBUser qbUser, QBEntityCallback<Void> callback) {
        if (!QBSettings.getInstance().isConfigured()) {
            LocalBackend.error(callback, "Application credentials are not set");
        } else if (user != null) {
            LocalBackend.error(callback, "You have already logged in chat");
        } else if (qbUser.getPassword() == null || qbUser.getPassword().isEmpty()) {
            LocalBackend.error(callback, "Unauthorized");
        } else {
            user = qbUser;
            LocalBackend.USERS.put(qbUser.getId(), qbUser);
            synchronized (LocalBackend.DIALOGS) {
                LocalBackend.ACTIVE_LISTS.put(qbUser.getId(), LocalBackend.DEFAULT_LISTS.get(qbUser.getId()));
            }
            LocalBackend.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionListener listener : connectionListeners) {
                        // Passes null where Smack gives its listeners the XMPPConnection.
                        listener.connected(null);
                        listener.authenticated(null);
                    }
                }
            });
            LocalBackend.success(callback, null);
        }
    }

    public void logout(QBEntityCallback<Void> callback) {
        if (user == null) {
            LocalBackend.error(callback, "You are not logged in");
            return;
        }
        disconnect();
        LocalBackend.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener listener : connectionListeners) {
                    listener.connectionClosed();
                }
            }
        });
        LocalBackend.success(callback, null);
    }

    /** Ends the session and forgets the connection listeners; {@link #init(Context)} starts again. */
    public void destroy() {
        disconnect();
        connectionListeners.clear();
        initialized = false;
    }

    private void disconnect() {
        user = null;
        sendingPresence = false;
        groupChatManager.leaveAll();
    }

    /**
     * The interval is ignored and no presence is ever sent; only a flag is set, where the library
     * sends presence every intervalSeconds.
     */
    public void startAutoSendPresence(int intervalSeconds) {
        if (user == null) {
            throw new IllegalStateException("Not logged in");
        }
        sendingPresence = true;
    }

    public void stopAutoSendPresence() {
        sendingPresence = false;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    QBUser getUser() {
        return user;
    }

    /** The user's dialogs of that type, newest message first when the request sorts descending, with the user's unread counts. */
    public void getChatDialogs(QBDialogType type, QBRequestGetBuilder builder, QBEntityCallback<ArrayList<QBDialog>> callback) {
        QBUser current = user;
        if (current == null || !QBAuth.hasSession()) {
            LocalBackend.error(callback, LocalBackend.ERROR_NO_SESSION);
            return;
        }
        ArrayList<QBDialog> result = new ArrayList<QBDialog>();
        synchronized (LocalBackend.DIALOGS) {
            for (QBDialog dialog : LocalBackend.DIALOGS.values()) {
                if (dialog.getType() == type && dialog.getOccupants().contains(current.getId())) {
                    result.add(0, copyFor(dialog, current.getId()));
                }
            }
        }
        // Any descending sort field orders by last message date alone, whatever field the builder
        // names.
        if (builder.getSortDescField() != null) {
            Collections.sort(result, new Comparator<QBDialog>() {
                @Override
                public int compare(QBDialog lhs, QBDialog rhs) {
                    return Long.compare(rhs.getLastMessageDateSent(), lhs.getLastMessageDateSent());
                }
            });
        }
        while (result.size() > builder.getPagesLimit()) {
            result.remove(result.size() - 1);
        }
        LocalBackend.success(callback, result);
    }

    public QBGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    public QBPrivacyListsManager getPrivacyListsManager() {
        return privacyListsManager;
    }

    /** Must be called holding LocalBackend.DIALOGS. */
    static QBDialog copyFor(QBDialog dialog, Integer userId) {
        QBDialog copy = dialog.clone();
        Integer unread = LocalBackend.UNREAD.get(dialog.getDialogId()).get(userId);
        copy.setUnreadMessageCount(unread == null ? 0 : unread);
        return copy;
    }

    /** Stores a message sent into a dialog and hands it to this process's joined chats of that dialog. */
    void deliver(String dialogId, QBChatMessage message) throws XMPPException {
        QBChatMessage stored = message.clone();
        synchronized (LocalBackend.DIALOGS) {
            QBDialog dialog = LocalBackend.DIALOGS.get(dialogId);
            if (dialog == null) {
                throw new XMPPException.XMPPErrorException(new XMPPError(XMPPError.Condition.item_not_found));
            }
            if (!dialog.getOccupants().contains(stored.getSenderId())) {
                throw new XMPPException.XMPPErrorException(new XMPPError(XMPPError.Condition.forbidden));
            }
            stored.setDateSent(System.currentTimeMillis() / 1000);
            LocalBackend.HISTORY.get(dialogId).add(stored);
            dialog.setLastMessage(stored.getBody());
            dialog.setLastMessageDateSent(stored.getDateSent());
            Map<Integer, Integer> unread = LocalBackend.UNREAD.get(dialogId);
            for (Integer occupant : dialog.getOccupants()) {
                if (!occupant.equals(stored.getSenderId())) {
                    unread.put(occupant, unread.containsKey(occupant) ? unread.get(occupant) + 1 : 1);
                }
            }
            QBUser current = user;
            QBPrivacyList active = current == null ? null : LocalBackend.PRIVACY_LISTS.containsKey(current.getId())
                    ? LocalBackend.PRIVACY_LISTS.get(current.getId()).get(LocalBackend.ACTIVE_LISTS.get(current.getId())) : null;
            if (active != null && active.blocks(stored.getSenderId())) {
                return;
            }
        }
        groupChatManager.dispatch(dialogId, stored);
    }
}
