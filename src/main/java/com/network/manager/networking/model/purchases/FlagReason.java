/*
 * Plain value object pairing a reason's id name with its display name, set through the constructor
 * or the setters.
 */
package com.network.manager.networking.model.purchases;

/**
 * Flag reason with an id name and a localized display name.
 */
public class FlagReason {
    private String idName;
    private String localizedName;

    /**
     * Leaves both names null until the setters fill them.
     */
    public FlagReason() {
    }

    public FlagReason(String idName, String localizedName) {
        this.idName = idName;
        this.localizedName = localizedName;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }
}
