// Stand-in for the QuickBlox SDK's QBSubscription: one device's push subscription.
package com.quickblox.messages.model;

public class QBSubscription {

    private final Integer id;
    private final QBDevice device;
    private final String registrationId;
    private final QBEnvironment environment;

    public QBSubscription(Integer id, QBDevice device, String registrationId, QBEnvironment environment) {
        this.id = id;
        this.device = device;
        this.registrationId = registrationId;
        this.environment = environment;
    }

    public Integer getId() {
        return id;
    }

    public QBDevice getDevice() {
        return device;
    }
}
