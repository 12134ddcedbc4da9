/*
 * Pairs one NotificationCategory.NotificationMode with one
 * NotificationCategory.NotificationFeature. The no-argument constructor leaves both null until the
 * setters run, while the two-argument constructor sets both at once; nothing here checks either
 * value.
 */
package com.network.manager.networking.model;

public class AppNotification {
	
	private NotificationCategory.NotificationMode notificationMode;
	private NotificationCategory.NotificationFeature notificationFeature;

	public AppNotification() {
	}

	public AppNotification(NotificationCategory.NotificationMode notificationMode,
			NotificationCategory.NotificationFeature notificationFeature) {
		this.notificationMode = notificationMode;
		this.notificationFeature = notificationFeature;
	}

	public NotificationCategory.NotificationMode getNotificationMode() {
		return notificationMode;
	}

	public void setNotificationMode(NotificationCategory.NotificationMode notificationMode) {
		this.notificationMode = notificationMode;
	}

	public NotificationCategory.NotificationFeature getNotificationFeature() {
		return notificationFeature;
	}

	public void setNotificationFeature(NotificationCategory.NotificationFeature notificationFeature) {
		this.notificationFeature = notificationFeature;
	}

}
