package com.ebay.flookcore.app.messagebox;

import android.os.Bundle;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent.MessageBoxErrorIdentificator;
import com.ebay.flookcore.app.messagebox.MessageBoxEvent.MessageBoxSuccessIdentificator;
import com.ebay.flookcore.core.logger.Logger;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBRequestGetBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One conversation about an ad between its seller and a buyer: the QuickBlox group dialog, the ad
 * and participant data stored in it, the messages seen in this session and the unread count.
 */
public class MBDialog {

    private static final String TAG = MBDialog.class.getSimpleName();
    private static final int HISTORY_LIMIT = 100;

    private final QBDialog mQBDialog;
    private final List<MBMessage> mMessages = new ArrayList<MBMessage>();
    private String mAdDescription;
    private String mLastMessage;
    private Date mLastMessageDate;
    private int mReceivedUnread;
    private boolean mShowingOnScreen;
    private boolean mConversationDeleting;

    private MBDialog(QBDialog dialog) {
        mQBDialog = dialog;
        mAdDescription = data(MessageBoxController.AD_DESCRIPTION_KEY);
        mLastMessage = dialog.getLastMessage() == null ? "" : dialog.getLastMessage();
        mLastMessageDate = MessageBoxHelper.getCorrectDate(dialog.getLastMessageDateSent());
    }

    /** A custom data field, stored under its name or, as sent at creation, as "data[name]"; "" if absent. */
    private String data(String key) {
        if (mQBDialog.getData() == null) {
            return "";
        }
        String value = mQBDialog.getData().get(key);
        if (value == null) {
            value = mQBDialog.getData().get("data[" + key + "]");
        }
        return value == null ? "" : value;
    }

    public QBDialog getQBDialog() {
        return mQBDialog;
    }

    public String getDialogId() {
        return mQBDialog.getDialogId();
    }

    public String getAdId() {
        return data(MessageBoxController.AD_ID_KEY);
    }

    public String getAdDescription() {
        return mAdDescription;
    }

    public void updateAdDescription(String description) {
        mAdDescription = description;
    }

    public String getAdImageUrl() {
        return data(MessageBoxController.AD_THUMBNAIL_KEY);
    }

    public String getSellerId() {
        return data(MessageBoxController.AD_SELLER_KEY);
    }

    public String getSellerName() {
        return data(MessageBoxController.SELLER_USERNAME);
    }

    public String getSellerPicture() {
        return data(MessageBoxController.SELLER_IMG_URL);
    }

    public String getSellerQBId() {
        return data(MessageBoxController.SELLER_QBID);
    }

    public String getBuyerId() {
        return data(MessageBoxController.AD_BUYER_KEY);
    }

    public String getBuyerName() {
        return data(MessageBoxController.BUYER_USERNAME);
    }

    public String getBuyerPicture() {
        return data(MessageBoxController.BUYER_IMG_URL);
    }

    public String getBuyerQbId() {
        return data(MessageBoxController.BUYER_QBID);
    }

    public List<MBMessage> getConversationMessages() {
        return mMessages;
    }

    public String getLastMessageSent() {
        return mLastMessage;
    }

    public Date getLastMessageDateSent() {
        return mLastMessageDate;
    }

    public int getTotalUnreadCount() {
        Integer serverUnread = mQBDialog.getUnreadMessageCount();
        return (serverUnread == null ? 0 : serverUnread) + mReceivedUnread;
    }

    public boolean thereAreUnreadMessages() {
        return getTotalUnreadCount() > 0;
    }

    public boolean getIsConversationDeleting() {
        return mConversationDeleting;
    }

    public void setIsConversationDeleting(boolean deleting) {
        mConversationDeleting = deleting;
    }

    /** The chat of the dialog's room; the chat service hands out the same object on each call. */
    public QBGroupChat getChat() {
        return QBChatService.getInstance().getGroupChatManager().createGroupChat(mQBDialog.getRoomJid());
    }

    public boolean isJoined() {
        return QBChatService.isInitialized() && getChat().isJoined();
    }

    /**
     * Joins the room on the controller's async handler, after what is announced now (a new dialog's
     * CREATED_CHAT), with no earlier message replayed, and reports JOINED_CHAT. A joined room is
     * joined again only when forced (after the connection was lost).
     */
    public void joinChat(final boolean force) {
        final QBGroupChat chat = getChat();
        chat.addMessageListener(MessageBoxChatManager.getInstance());
        if (chat.isJoined() && !force) {
            return;
        }
        AppHelper.messageboxController.getAsyncRequestsHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    chat.join(MessageBoxChatManager.getInstance().getDiscussionHistory());
                    AppHelper.messageboxController.notifySuccesEvent(MessageBoxSuccessIdentificator.JOINED_CHAT, getDialogId());
                    if (mShowingOnScreen) {
                        retrieveMessages();
                    }
                } catch (Exception e) {
                    Logger.warn(TAG, "join failed for " + getDialogId() + ": " + e.getMessage());
                }
            }
        });
    }

    public void reconnectDialog() {
        joinChat(true);
    }

    /**
     * While the conversation is on screen its messages count as read: showing it loads the
     * history (which marks it read on the server) and clears the unread count.
     */
    public void setShowingOnScreen(boolean showing) {
        mShowingOnScreen = showing;
        if (showing) {
            retrieveMessages();
        }
    }

    private void retrieveMessages() {
        mQBDialog.setUnreadMessageCount(0);
        mReceivedUnread = 0;
        AppHelper.messageboxController.getAsyncRequestsHandler().post(new Runnable() {
            @Override
            public void run() {
                QBRequestGetBuilder builder = new QBRequestGetBuilder();
                builder.setPagesLimit(HISTORY_LIMIT);
                QBChatService.getDialogMessages(mQBDialog, builder, new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {
                    @Override
                    public void onSuccess(ArrayList<QBChatMessage> history, Bundle params) {
                        List<MBMessage> merged = new ArrayList<MBMessage>();
                        for (QBChatMessage message : history) {
                            merged.add(new MBMessage.MBMessageMapper(message).map());
                        }
                        // Messages sent here that the history does not hold yet stay at the end.
                        for (MBMessage local : mMessages) {
                            if (!merged.contains(local)) {
                                merged.add(local);
                            }
                        }
                        mMessages.clear();
                        mMessages.addAll(merged);
                        AppHelper.messageboxController.notifySuccesEvent(MessageBoxSuccessIdentificator.RETRIEVED_CHAT_MESSAGES, getDialogId());
                    }

                    @Override
                    public void onError(List<String> errors) {
                        Logger.warn(TAG, "history of " + getDialogId() + " failed: " + errors);
                    }
                });
            }
        });
    }

    public void sendMessage(String body) {
        MBMessage message = MessageBoxChatManager.getInstance().sendMessage(this, body);
        if (!mMessages.contains(message)) {
            mMessages.add(message);
        }
        mLastMessage = body;
        mLastMessageDate = message.getSentDate();
        AppHelper.messageboxController.notifySuccesEvent(MessageBoxSuccessIdentificator.START_SEND_MESSAGE, getDialogId());
    }

    /**
     * A message of the room: the echo of one sent here marks it sent; any other is added and,
     * unless the conversation is on screen, counted unread (and notified when the app is in the
     * background); on screen it is marked read.
     */
    public void processMessageReceived(QBChatMessage qbMessage) {
        MBMessage received = new MBMessage.MBMessageMapper(qbMessage).map();
        int index = mMessages.indexOf(received);
        if (index >= 0) {
            mMessages.get(index).setStatus(MBMessage.MBMessageStatus.SENT);
        } else {
            mMessages.add(received);
            boolean fromOpponent = received.getSenderId() != AppHelper.messageboxController.getCurrentUserId();
            if (mShowingOnScreen) {
                new MarkAsReadTask(AppHelper.messageboxController.getAsyncRequestsHandler(), getDialogId()).execute();
            } else if (fromOpponent) {
                mReceivedUnread++;
            }
            if (fromOpponent) {
                AppHelper.messageboxController.showSystemNotificationIfNecesary(received.getMessage());
            }
        }
        mLastMessage = received.getMessage();
        mLastMessageDate = received.getSentDate();
        AppHelper.messageboxController.notifySuccesEvent(MessageBoxSuccessIdentificator.RECEIVED_CHAT_MESSAGE, getDialogId());
    }

    /** A message of this dialog that could not be sent is kept and marked failed. */
    public void processErrorMessage(QBChatMessage qbMessage) {
        MBMessage failed = null;
        for (MBMessage message : mMessages) {
            if (message.getId().equals(qbMessage.getId())) {
                failed = message;
            }
        }
        if (failed == null) {
            failed = new MBMessage.MBMessageMapper(qbMessage, AppHelper.messageboxController.getCurrentUserId(),
                    MBMessage.MBMessageStatus.FAILED).map();
            mMessages.add(failed);
        }
        failed.setStatus(MBMessage.MBMessageStatus.FAILED);
        AppHelper.messageboxController.notifyErrorEvent(MessageBoxErrorIdentificator.ERROR_SEND_MESSAGE, failed.getId());
    }

    public static class MBDialogMapper extends MBMapper<MBDialog> {

        public MBDialogMapper(QBDialog dialog) {
            super(API.QUICKBLOX, new Object[]{dialog});
        }

        @Override
        protected MBDialog fromQB(Object... args) {
            return new MBDialog((QBDialog) args[0]);
        }
    }
}
