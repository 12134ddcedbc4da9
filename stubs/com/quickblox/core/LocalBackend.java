// Part of the QuickBlox SDK stand-in: the in-process "server" state shared by its classes (users seen,
// answers delivered on the main thread as the SDK delivers them).
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBPrivacyList;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.model.QBUser;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalBackend {

    public static final String ERROR_NO_SESSION = "base Required session does not exist";
    /** Users that logged in to the chat, by id. */
    public static final Map<Integer, QBUser> USERS = Collections.synchronizedMap(new LinkedHashMap<Integer, QBUser>());
    // Chat state, guarded by DIALOGS.
    public static final Map<String, QBDialog> DIALOGS = new LinkedHashMap<String, QBDialog>();
    public static final Map<String, List<QBChatMessage>> HISTORY = new HashMap<String, List<QBChatMessage>>();
    public static final Map<String, Map<Integer, Integer>> UNREAD = new HashMap<String, Map<Integer, Integer>>();
    public static final Map<Integer, Map<String, QBPrivacyList>> PRIVACY_LISTS = new HashMap<Integer, Map<String, QBPrivacyList>>();
    public static final Map<Integer, String> DEFAULT_LISTS = new HashMap<Integer, String>();
    public static final Map<Integer, String> ACTIVE_LISTS = new HashMap<Integer, String>();
    /** Push subscriptions by device id, guarded by itself. */
    public static final Map<String, QBSubscription> SUBSCRIPTIONS = new LinkedHashMap<String, QBSubscription>();
    public static String sessionToken;
    public static Date sessionExpiration;
    /** The process's chat service (a QBChatService once initialised). */
    public static Object chatService;
    private static int lastId = 0;

    private LocalBackend() {
    }

    /** Forgets everything, as a new process of the app would start (tests share one JVM). */
    public static synchronized void reset() {
        synchronized (DIALOGS) {
            USERS.clear();
            DIALOGS.clear();
            HISTORY.clear();
            UNREAD.clear();
            PRIVACY_LISTS.clear();
            DEFAULT_LISTS.clear();
            ACTIVE_LISTS.clear();
            SUBSCRIPTIONS.clear();
            sessionToken = null;
            sessionExpiration = null;
            chatService = null;
        }
    }

    public static synchronized int nextId() {
        return ++lastId;
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static <T> void success(final QBEntityCallback<T> callback, final T result) {
        post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    callback.onSuccess();
                } else {
                    callback.onSuccess(result, new Bundle());
                }
            }
        });
    }

    public static void error(final QBEntityCallback<?> callback, final String error) {
        post(new Runnable() {
            @Override
            public void run() {
                List<String> errors = Collections.singletonList(error);
                callback.onError(errors);
            }
        });
    }
}
