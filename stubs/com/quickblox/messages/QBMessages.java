// Stand-in for the QuickBlox SDK's QBMessages: push subscriptions kept in memory, one per device.
package com.quickblox.messages;

import com.quickblox.auth.QBAuth;
import com.quickblox.core.LocalBackend;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.messages.model.QBDevice;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBSubscription;

import java.util.ArrayList;
import java.util.Map;

public class QBMessages {

    /** Subscribes the device, replacing its earlier subscription. */
    public static void subscribeToPushNotificationsTask(String registrationId, String udid, QBEnvironment environment, QBEntityCallback<ArrayList<QBSubscription>> callback) {
        if (!QBAuth.hasSession()) {
            LocalBackend.error(callback, LocalBackend.ERROR_NO_SESSION);
            return;
        }
        QBSubscription subscription = new QBSubscription(LocalBackend.nextId(), new QBDevice(udid), registrationId, environment);
        synchronized (LocalBackend.SUBSCRIPTIONS) {
            LocalBackend.SUBSCRIPTIONS.put(udid, subscription);
        }
        ArrayList<QBSubscription> result = new ArrayList<QBSubscription>();
        result.add(subscription);
        LocalBackend.success(callback, result);
    }

    /**
     * Lists the subscription of every device in this process, unlike the SDK, which returns only
     * the session user's subscriptions.
     */
    public static void getSubscriptions(QBEntityCallback<ArrayList<QBSubscription>> callback) {
        if (!QBAuth.hasSession()) {
            LocalBackend.error(callback, LocalBackend.ERROR_NO_SESSION);
            return;
        }
        synchronized (LocalBackend.SUBSCRIPTIONS) {
            LocalBackend.success(callback, new ArrayList<QBSubscription>(LocalBackend.SUBSCRIPTIONS.values()));
        }
    }

    /**
     * No session is checked here, unlike the SDK, whose request fails without one.
     */
    public static void deleteSubscription(int id, QBEntityCallback<Void> callback) {
        synchronized (LocalBackend.SUBSCRIPTIONS) {
            for (Map.Entry<String, QBSubscription> entry : LocalBackend.SUBSCRIPTIONS.entrySet()) {
                if (entry.getValue().getId() == id) {
                    LocalBackend.SUBSCRIPTIONS.remove(entry.getKey());
                    LocalBackend.success(callback, null);
                    return;
                }
            }
        }
        LocalBackend.error(callback, "Entity you are looking for was not found.");
    }
}
