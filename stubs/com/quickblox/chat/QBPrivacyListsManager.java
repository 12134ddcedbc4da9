// Stand-in for the QuickBlox SDK's QBPrivacyListsManager: the logged-in user's privacy lists, kept by the
// in-process chat service; the active list keeps blocked users' messages away.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBPrivacyListListener;
import com.quickblox.chat.model.QBPrivacyList;
import com.quickblox.core.LocalBackend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBPrivacyListsManager {

    private final QBChatService service;
    private final List<QBPrivacyListListener> listeners = new CopyOnWriteArrayList<QBPrivacyListListener>();

    QBPrivacyListsManager(QBChatService service) {
        this.service = service;
    }

    private Integer userId() {
        if (service.getUser() == null) {
            throw new IllegalStateException("Not logged in");
        }
        return service.getUser().getId();
    }

    /** A copy of the named list, or null when the user has none by that name. */
    public QBPrivacyList getPrivacyList(String name) {
        synchronized (LocalBackend.DIALOGS) {
            Map<String, QBPrivacyList> lists = LocalBackend.PRIVACY_LISTS.get(userId());
            QBPrivacyList list = lists == null ? null : lists.get(name);
            return list == null ? null : list.copy();
        }
    }

    public void setPrivacyList(QBPrivacyList list) {
        final QBPrivacyList stored = list.copy();
        final boolean existed;
        synchronized (LocalBackend.DIALOGS) {
            Integer userId = userId();
            if (!LocalBackend.PRIVACY_LISTS.containsKey(userId)) {
                LocalBackend.PRIVACY_LISTS.put(userId, new HashMap<String, QBPrivacyList>());
            }
            existed = LocalBackend.PRIVACY_LISTS.get(userId).put(stored.getName(), stored) != null;
        }
        LocalBackend.post(new Runnable() {
            @Override
            public void run() {
                for (QBPrivacyListListener listener : listeners) {
                    if (existed) {
                        listener.updatedPrivacyList(stored.getName());
                    } else {
                        listener.setPrivacyList(stored.getName(), stored.copy().getItems());
                    }
                }
            }
        });
    }

    /** The list applies from the user's next login on. */
    public void setPrivacyListAsDefault(QBPrivacyList list) {
        synchronized (LocalBackend.DIALOGS) {
            LocalBackend.DEFAULT_LISTS.put(userId(), stored(list));
        }
    }

    /** The list applies to this session at once. */
    public void setPrivacyListAsActive(QBPrivacyList list) {
        synchronized (LocalBackend.DIALOGS) {
            LocalBackend.ACTIVE_LISTS.put(userId(), stored(list));
        }
    }

    /**
     * Throws IllegalArgumentException for an unknown name, where the library gets an
     * item-not-found error from the server.
     */
    private String stored(QBPrivacyList list) {
        Map<String, QBPrivacyList> lists = LocalBackend.PRIVACY_LISTS.get(userId());
        if (lists == null || !lists.containsKey(list.getName())) {
            throw new IllegalArgumentException("No privacy list " + list.getName());
        }
        return list.getName();
    }

    public void addPrivacyListListener(QBPrivacyListListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
