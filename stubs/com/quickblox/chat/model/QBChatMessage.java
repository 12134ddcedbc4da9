// Stand-in for the QuickBlox SDK's QBChatMessage: a chat message with its id set from creation.
package com.quickblox.chat.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QBChatMessage implements Cloneable {

    private String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    private String dialogId;
    private Integer senderId;
    private String body;
    private long dateSent;
    private boolean markable;
    private HashMap<String, String> properties = new HashMap<String, String>();

    public String getId() {
        return id;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** Seconds since the epoch when the server took it; 0 before it is sent. */
    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    /**
     * Only stored; this stub never sends a read or delivery receipt for it.
     */
    public void setMarkable(boolean markable) {
        this.markable = markable;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public QBChatMessage clone() {
        try {
            QBChatMessage copy = (QBChatMessage) super.clone();
            copy.properties = (HashMap<String, String>) properties.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
