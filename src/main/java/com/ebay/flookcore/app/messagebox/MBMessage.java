/*
 * Models one chat message for the message box and builds it from a QuickBlox chat message through
 * the nested mapper, which is the only way to create one because the constructor is private. The
 * mapper picks its path by argument count: one argument means a message received from the server,
 * three mean a message created locally for sending. Equality and hashing use only the message id,
 * so the id must be set before a message goes into a hash-based collection.
 */
package com.ebay.flookcore.app.messagebox;

import android.util.Pair;

import com.quickblox.chat.model.QBChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MBMessage {

    public static final String DATE_FORMAT = "dd/MM/yyyy hh:mm";
    private static final String TAG = MBMessage.class.getName();

    /**
     * Key of the chat message property that is copied into the properties list for outgoing
     * messages; it matches the key that MessageBoxChatManager sets before mapping.
     */
    private static String PROPERTY_SAVE_TO_HISTORY = "save_to_history";
    private MBMessageStatus mStatus;
    private List<Pair<String, String>> mProperties;
    private String mMessage;
    private String mId;
    private int mSenderId;
    private Date mSentDate;

    private MBMessage(String id, int senderId, String message, Date sentDate, List<Pair<String, String>> properties, MBMessageStatus status) {

        this.mId = id;
        this.mSenderId = senderId;
        this.mMessage = message;
        this.mSentDate = sentDate;
        this.mProperties = properties;
        this.mStatus = status;
    }

    public int getSenderId() {
        return mSenderId;
    }

    public void setSenderId(int senderId) {
        this.mSenderId = senderId;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public Date getSentDate() {
        return mSentDate;
    }

    public void setSentDate(Date sentDate) {
        this.mSentDate = sentDate;
    }

    public String getId() {
        return mId;
    }


    public void setId(String id) {
        this.mId = id;

    }

    public MBMessageStatus getStatus() {
        return this.mStatus;
    }

    public void setStatus(MBMessageStatus newStatus) {
        this.mStatus = newStatus;
    }

    /**
     * Two messages are equal when their ids are equal, whatever their body, sender or status; the
     * argument's id must be non-null, because equals is called on it.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object == this) {
            result = true;
        } else if (!(object instanceof MBMessage)) {
            result = false;
        } else {
            MBMessage message = (MBMessage) object;
            result = message.getId().equals(this.mId);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, which keeps it consistent with equals.
        return this.getId().hashCode();
    }

    public enum MBMessageStatus {
        CREATED, SENT, FAILED
    }

    /**
     * The one-argument constructor maps a received message, and the three-argument one maps an
     * outgoing message with the given sender and status.
     */
    public static class MBMessageMapper extends MBMapper<MBMessage> {

        public MBMessageMapper(QBChatMessage chatMessage) {
            super(API.QUICKBLOX, new Object[]{chatMessage});
        }

        public MBMessageMapper(QBChatMessage chatMessage, int senderId, MBMessageStatus status) {
            super(API.QUICKBLOX, new Object[]{chatMessage, senderId, status});
        }

        @Override
        protected MBMessage fromQB(Object... args) {
            MBMessageStatus status = MBMessageStatus.CREATED;
            Date sentDate = new Date();
            List<Pair<String, String>> properties = new ArrayList<>();
            QBChatMessage qbMessage = (QBChatMessage) args[0];
            int senderId;

            // A local message takes its sender and status from the arguments. The received-message
            // branch reads both from the QuickBlox message and always marks it SENT.
            if (args.length > 1) {
                senderId = (int) args[1];
                status = (MBMessageStatus) args[2];

                // The save-to-history property must already be set on the chat message, since
                // toString is called on it directly; sendMessage sets it to "1" before mapping.
                String propertiesHistory = qbMessage.getProperty(PROPERTY_SAVE_TO_HISTORY).toString();
                properties.add(new Pair<String, String>(PROPERTY_SAVE_TO_HISTORY, propertiesHistory));

                // A message that has no send time yet gets the local creation time, in
                // seconds.
                if (qbMessage.getDateSent() == 0) {
                    // This writes back into the QuickBlox message before it is sent, so the
                    // caller's object changes; the MBMessage itself keeps the millisecond Date.
                    qbMessage.setDateSent(sentDate.getTime() / 1000);
                }
            } else {
                senderId = qbMessage.getSenderId();
                // The server time is in seconds and is converted to a Date in milliseconds.
                sentDate = MessageBoxHelper.getCorrectDate(qbMessage.getDateSent());
                status = MBMessageStatus.SENT;
            }

            return new MBMessage(qbMessage.getId(), senderId, qbMessage.getBody(), sentDate, properties, status);
        }

    }
}
