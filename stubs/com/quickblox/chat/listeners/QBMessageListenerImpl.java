// Stand-in for the QuickBlox SDK's QBMessageListenerImpl: a QBMessageListener that ignores what it does not override.
package com.quickblox.chat.listeners;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public class QBMessageListenerImpl<T> implements QBMessageListener<T> {

    @Override
    public void processMessage(T sender, QBChatMessage message) {
    }

    @Override
    public void processError(T sender, QBChatException exception, QBChatMessage message) {
    }
}
