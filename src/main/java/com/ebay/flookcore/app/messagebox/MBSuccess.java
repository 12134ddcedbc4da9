/*
 * Success event that records, in eventType, which success kind happened.
 */
package com.ebay.flookcore.app.messagebox;

public class MBSuccess extends MessageBoxEvent {

    public MessageBoxSuccessIdentificator eventType;

    public MBSuccess() {
    }
}
