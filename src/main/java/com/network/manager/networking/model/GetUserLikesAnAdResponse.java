package com.network.manager.networking.model;

import java.util.List;

/**
 * The like records of one user for one ad: {"items":[...]}.
 */
public class GetUserLikesAnAdResponse {
	private List<LikeAdResponse> items;

	public List<LikeAdResponse> getItems() {
		return items;
	}
}
