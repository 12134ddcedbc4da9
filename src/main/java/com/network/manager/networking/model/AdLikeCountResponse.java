package com.network.manager.networking.model;

/**
 * The number of likes of an ad: {"items":{"count":N}}.
 */
public class AdLikeCountResponse {
	private Count items;

	public static class Count {
		private int count;

		public int getCount() {
			return count;
		}
	}

	public Count getItems() {
		return items;
	}
}
