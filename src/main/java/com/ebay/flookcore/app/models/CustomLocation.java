package com.ebay.flookcore.app.models;

import com.network.manager.networking.model.Location;

/**
 * A point (latitude, longitude) with its address text and the nearest location of the listed
 * location tree. Stored in Storage and passed between fragments as JSON.
 */
public class CustomLocation {

    private double latitude;
    private double longitude;
    private String address;
    private Location nearestListedLocation;

    public CustomLocation() {
    }

    public CustomLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Location getNearestListedLocation() {
        return nearestListedLocation;
    }

    public void setNearestListedLocation(Location nearestListedLocation) {
        this.nearestListedLocation = nearestListedLocation;
    }
}
