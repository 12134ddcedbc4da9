package com.network.manager.networking.model;

import com.google.gson.annotations.SerializedName;

/**
 * A like record (custom object "likes"): unit 1 means liked, 0 unliked; created_at in seconds.
 */
public class LikeAdResponse {
	@SerializedName("_id")
	private String id;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("unit")
	private int unit;

	public String getId() {
		return id;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public int getUnit() {
		return unit;
	}
}
