// Stand-in for the QuickBlox SDK's QBDialog: a group dialog, its occupants, custom data and last message.
package com.quickblox.chat.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QBDialog implements Cloneable {

    private String dialogId;
    private String roomJid;
    private String name;
    private QBDialogType type;
    private ArrayList<Integer> occupants = new ArrayList<Integer>();
    private Map<String, String> data = new HashMap<String, String>();
    private String lastMessage;
    private long lastMessageDateSent;
    private Integer unreadMessageCount;

    public QBDialog() {
    }

    public QBDialog(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    /**
     * The name can be set but not read back here, whereas the SDK's QBDialog also has getName.
     */
    public void setName(String name) {
        this.name = name;
    }

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public ArrayList<Integer> getOccupants() {
        return occupants;
    }

    public void setOccupantsIds(ArrayList<Integer> occupants) {
        this.occupants = occupants;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /** Seconds since the epoch; 0 while the dialog has no message. */
    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    @Override
    public QBDialog clone() {
        try {
            QBDialog copy = (QBDialog) super.clone();
            copy.occupants = new ArrayList<Integer>(occupants);
            copy.data = data == null ? null : new HashMap<String, String>(data);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
