package com.ebay.flookcore.app.messagebox;

/**
 * Error event. errorType tells listeners which operation failed.
 */
public class MBError extends MessageBoxEvent {

    public MessageBoxErrorIdentificator errorType;

    public MBError() {
    }
}
