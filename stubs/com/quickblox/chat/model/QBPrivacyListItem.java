// Stand-in for the QuickBlox SDK's QBPrivacyListItem: one allow/deny rule of a privacy list.
package com.quickblox.chat.model;

public class QBPrivacyListItem implements Cloneable {

    private Type type;
    private String valueForType;
    private boolean allow;

    public void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setValueForType(String value) {
        valueForType = value;
    }

    public String getValueForType() {
        return valueForType;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public boolean isAllow() {
        return allow;
    }

    @Override
    public QBPrivacyListItem clone() {
        try {
            return (QBPrivacyListItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only GROUP_USER_ID exists here; the SDK's Type also has others, such as USER_ID.
     */
    public enum Type {
        GROUP_USER_ID
    }
}
