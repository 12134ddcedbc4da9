/*
 * Tracks which notification modes a user has switched on for one notification feature.
 * addNotificationType keeps one NotificationType per mode: NotificationType equality compares only
 * the mode, so adding an existing mode updates its enabled flag instead of appending a second
 * entry. hasNotification looks a mode up by a linear scan and reports whether it is both present
 * and enabled.
 */
package com.ebay.flookcore.app.models;

import com.network.manager.networking.model.NotificationCategory;

import java.util.ArrayList;
import java.util.List;

public class UserNotificationRegistry {

    /**
     * The live list is handed to callers, and anything they add directly skips the one-per-mode
     * check in addNotificationType.
     */
    private List<NotificationType> notificationTypes = new ArrayList<>();
    private NotificationCategory.NotificationFeature notificationFeature;

    public List<NotificationType> getNotificationTypes() {
        return notificationTypes;
    }

    public NotificationCategory.NotificationFeature getNotificationFeature() {
        return notificationFeature;
    }

    public void setNotificationFeature(NotificationCategory.NotificationFeature notificationFeature) {
        this.notificationFeature = notificationFeature;
    }

    public void addNotificationType(NotificationCategory.NotificationMode mode, boolean isEnabled) {
        NotificationType type = new NotificationType(mode, isEnabled);
        if (notificationTypes != null) {
            // contains matches on mode alone; for example, adding the same mode with true and then
            // with false leaves one entry whose flag is false.
            if (!notificationTypes.contains(type)) {
                notificationTypes.add(type);
            } else {
                NotificationType notificationType = getNotificationTypeByMode(mode);
                if (notificationType != null) {
                    notificationType.setEnabled(isEnabled);
                }
            }
        }
    }

    private NotificationType getNotificationTypeByMode(NotificationCategory.NotificationMode mode) {
        // Returns the first entry whose mode equals the argument, skipping entries with a null
        // mode, or null when nothing matches.
        if (getNotificationTypes() != null && !getNotificationTypes().isEmpty()) {
            for (NotificationType notification : getNotificationTypes()) {
                if (notification.getNotificationMode() != null) {
                    if (notification.getNotificationMode().equals(mode))
                        return notification;
                }
            }
        }
        return null;
    }

    public boolean hasNotification(NotificationCategory.NotificationMode mode) {
        NotificationType notification = getNotificationTypeByMode(mode);
        // An absent mode and a disabled mode both give false.
        return (notification != null) && notification.isEnabled();
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to its enclosing registry.
     */
    public class NotificationType {

        private NotificationCategory.NotificationMode notificationMode;
        private boolean enabled;

        public NotificationType(NotificationCategory.NotificationMode mode, boolean isEnable) {
            notificationMode = mode;
            enabled = isEnable;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean isEnabled) {
            enabled = isEnabled;
        }

        public NotificationCategory.NotificationMode getNotificationMode() {
            return notificationMode;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if (o == null || getClass() != o.getClass())
                return false;

            NotificationType that = (NotificationType) o;

            // Modes are compared with ==, and the enabled flag is ignored; this is what lets
            // addNotificationType find an existing entry and update it.
            return notificationMode == that.notificationMode;
        }

        @Override
        public int hashCode() {
            return notificationMode.hashCode();
        }
    }
}
