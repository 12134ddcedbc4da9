/*
 * Receives group chat messages and errors from QuickBlox and sends outgoing ones, as a lazily
 * created singleton. Received messages and errors are routed by dialog id to the matching MBDialog
 * held by the app's MessageBoxController; if no dialog matches, the controller is told instead.
 * sendMessage maps the outgoing message to an MBMessage before sending and returns it whatever the
 * outcome. Send failures go through processError, so the UI learns of them by the same path as
 * server errors.
 */
package com.ebay.flookcore.app.messagebox;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.core.logger.Logger;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListenerImpl;
import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

public class MessageBoxChatManager extends QBMessageListenerImpl<QBGroupChat> implements MessageBoxController.MessageboxEventNotificator {
    public static final String PROPERTY_SAVE_TO_HISTORY = "save_to_history";
    private static final String TAG = MessageBoxChatManager.class.getSimpleName();
    /**
     * Created on the first getInstance call, without synchronization.
     */
    private static MessageBoxChatManager mSingleton = null;
    /**
     * Exposed through getDiscussionHistory; the constructor sets it to zero stanzas.
     */
    private DiscussionHistory mDiscussionHistory = new DiscussionHistory();

    private MessageBoxChatManager() {
        // Disable discussion history to avoid reading old messages.
        mDiscussionHistory.setMaxStanzas(0);
    }

    public static MessageBoxChatManager getInstance() {
        if (mSingleton == null) {
            mSingleton = new MessageBoxChatManager();
        }

        return mSingleton;
    }

    /**
     * Removing before adding keeps repeated initialize calls from registering this listener twice.
     * The chat service check only logs and joins nothing.
     */
    public void initialize() {
        AppHelper.messageboxController.removeListener(this);
        AppHelper.messageboxController.addListener(this);

        if (QBChatService.getInstance() == null || QBChatService.getInstance().getGroupChatManager() == null) {
            Logger.info(TAG, "QBChatService is not initialized, won't join");
        }
    }

    /**
     * For an unknown dialog id, the controller reloads all dialogs; the message itself is not
     * passed to any dialog here.
     */
    @Override
    public void processMessage(QBGroupChat chat, QBChatMessage message) {
        Logger.info(TAG, "Process message: " + message.getBody());
        MBDialog dialog = AppHelper.messageboxController.getDialog(message.getDialogId());

        if (dialog != null) {
            dialog.processMessageReceived(message);
        } else {
            AppHelper.messageboxController.initializeDialogs();
        }
    }

    @Override
    public void onMBErrorEvent(MBError typeEvent) {

    }

    @Override
    public void onMBEvent(MBSuccess typeEvent) {

    }

    /**
     * An error for an unknown dialog is reported to the controller by message id, so that the
     * message can still be marked failed.
     */
    @Override
    public void processError(QBGroupChat sender, QBChatException exception, QBChatMessage message) {
        Logger.info(TAG, "Process message error: " + message.getBody() + ", Status: " + exception.getMessage());
        MBDialog dialog = AppHelper.messageboxController.getDialog(message.getDialogId());
        if (dialog != null) {
            Logger.info(TAG, "Delegating message error to chat ");
            dialog.processErrorMessage(message);
        } else {
            AppHelper.messageboxController.notifyFailedMessage(message.getId());
            Logger.warn(TAG, "error sending a message from chat that not exist");
        }
    }


    /**
     * The returned MBMessage has status CREATED and the current user as sender. Mapping also
     * stamps the chat message's send time in seconds before it goes out. A failure never throws to
     * the caller; it reaches the dialog through processErrorMessage or processError.
     */
    public MBMessage sendMessage(MBDialog dialog, String messageBody) {

        QBChatMessage chatMessage = new QBChatMessage();
        chatMessage.setBody(messageBody);
        chatMessage.setProperty(PROPERTY_SAVE_TO_HISTORY, "1");
        chatMessage.setMarkable(true);


        MBMessage msg = new MBMessage.MBMessageMapper(chatMessage, AppHelper.messageboxController.getCurrentUserId(), MBMessage.MBMessageStatus.CREATED).map();
        QBGroupChat chat = dialog.getChat();
        try {


            // When the network is unavailable, the message is still handed to the chat, and any
            // exception from that lands in the catch below.
            if (AppHelper.getInstance().getGeneralNetworkManager().networkAvailable(AppHelper.getInstance())) {

                // When online but logged out, this logs in and reports the message failed, as it
                // is not sent on that path.
                if (!QBChatService.getInstance().isLoggedIn()) {
                    AppHelper.messageboxController.login();
                    dialog.processErrorMessage(chatMessage);
                } else {
                    chat.sendMessage(chatMessage);
                }
            } else {
                chat.sendMessage(chatMessage);
            }
        } catch (Exception e) {
            // The error text depends on the exception: an XMPPException keeps its own message, an
            // IllegalStateException becomes "Reconnecting...", and anything else becomes its class
            // simple name.
            QBChatException error;
            if (e instanceof XMPPException) {
                XMPPException xep = (XMPPException) e;
                error = new QBChatException(xep.getMessage());
            } else if (e instanceof IllegalStateException) {
                error = new QBChatException("Reconnecting...");
            } else {
                error = new QBChatException("" + e.getClass().getSimpleName());
            }
            processError(chat, error, chatMessage);
        }

        return msg;
    }

    public DiscussionHistory getDiscussionHistory() {
        return mDiscussionHistory;
    }

    /**
     * Base for chat listeners that also want a data-changed hook; onDataChanged does nothing
     * unless a subclass overrides it.
     */
    public static abstract class Callbacks extends QBMessageListenerImpl<QBGroupChat> {
        public void onDataChanged() {
            // Do nothing by default.
        }
    }
}
