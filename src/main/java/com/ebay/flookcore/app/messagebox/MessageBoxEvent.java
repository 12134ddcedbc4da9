/*
 * Base message box event holding the current connection status and a reference id, plus the enums
 * that name the success kinds MBSuccess carries, the error kinds and the connection states the
 * controller switches between.
 */
package com.ebay.flookcore.app.messagebox;

public class MessageBoxEvent {

    public MessageBoxStatus actualStatus;
    public String refId;

    public enum MessageBoxSuccessIdentificator {
        SUCCESS_LOGIN, RETRIEVED_CHATS, RETRIEVED_CHAT_MESSAGES, START_SEND_MESSAGE, RECEIVED_CHAT_MESSAGE,
        CREATED_CHAT, ADDED_USER, BLOCKED_USER, UNBLOCKED_USER, JOINED_CHAT, DELETED_CHAT, STATUS_CHANGED
    }

    public enum MessageBoxErrorIdentificator {
        ERROR_LOGIN, ERROR_RETRIEVED_CHATS, ERROR_RETRIEVED_CHAT_MESSAGES, ERROR_SEND_MESSAGE, ERROR_CREATED_CHAT, ERROR_DELETED_CHAT, ERROR_PRIVACY_LIST,
        ERROR_ADDED_USER, ERROR_LOGIN_REQUIRED
    }

    public enum MessageBoxStatus {
        MB_DISCONECTED, MB_RECONECTING, MB_NOT_LOGUED, MB_LOGING, MB_ONLINE
    }
}
