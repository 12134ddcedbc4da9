/*
 * Describes one buyable option of a feature. Group and name are fixed at construction and identify
 * the option. Duration, its unit, currency and amount are plain strings set afterwards and play no
 * part in the order XML.
 */
package com.network.manager.networking.model.purchases;

/**
 * One purchasable option of a feature (GET features/{target}): group, name, duration and price.
 */
public class PurchasableFeature {

    private String featureGroup;
    private String name;
    private String duration;
    private String durationUnit;
    private String currencyCode;
    private String amount;

    /**
     * Duration, unit, currency and amount stay null until their setters run, so an option built
     * here has no price yet.
     */
    public PurchasableFeature(String featureGroup, String name) {
        this.featureGroup = featureGroup;
        this.name = name;
    }

    public String getFeatureGroup() {
        return featureGroup;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDurationUnit() {
        return durationUnit;
    }

    public void setDurationUnit(String durationUnit) {
        this.durationUnit = durationUnit;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /** The order-item element of an order request. */
    public String getXML() {
        // Only group and name reach the order item: group "ad" and name "top" give
        // <order:order-item group="ad" name="top"/>, and a null field prints as the text null.
        return "<order:order-item group=\"" + featureGroup + "\" name=\"" + name + "\"/>";
    }
}
