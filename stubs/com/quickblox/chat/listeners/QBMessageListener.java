// Stand-in for the QuickBlox SDK's QBMessageListener: receives the messages of a chat.
package com.quickblox.chat.listeners;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageListener<T> {

    void processMessage(T sender, QBChatMessage message);

    void processError(T sender, QBChatException exception, QBChatMessage message);
}
