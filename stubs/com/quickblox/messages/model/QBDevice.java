// Stand-in for the QuickBlox SDK's QBDevice: the device a push subscription belongs to.
package com.quickblox.messages.model;

public class QBDevice {

    private final String id;

    public QBDevice(String id) {
        this.id = id;
    }

    /** The device's unique id (udid). */
    public String getId() {
        return id;
    }
}
