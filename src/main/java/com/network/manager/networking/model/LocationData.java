/*
 * Holds one geocoded point as an immutable pair of doubles, latitude and longitude, fixed by the
 * constructor and only read afterwards.
 */
package com.network.manager.networking.model;

/**
 * A geocoded point.
 */
public class LocationData {
	private final double latitude;
	private final double longitude;

	public LocationData(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
