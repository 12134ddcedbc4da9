/*
 * Reuses the add-notification request as is, except that the HTTP method becomes DELETE once the
 * parent constructor has run.
 */
package com.network.manager.networking.request;

import java.util.List;

public class RemoveNotificationRequest extends AddNotificationRequest {

    public RemoveNotificationRequest(List<NotificationData> notificationTypes, String idType, String idToken) {
        super(notificationTypes, idType, idToken);

        httpMethod = "DELETE";
    }


}
