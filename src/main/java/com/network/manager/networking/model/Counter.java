package com.network.manager.networking.model;

/**
 * A counter of an ad (e.g. its view count) as the counters API returns it.
 */
public class Counter {
	private String adId;
	private String type;
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
