package com.network.manager.networking.model;

import java.util.Arrays;
import java.util.List;

/**
 * The logged-in user's personal feed as the feeds API returns it in JSON: its id, the followed
 * categories and the followed users, each a comma-separated list in a value field.
 */
public class Feed {

	private String id;
	private FeedValue categories;
	private FeedValue users;

	public static class FeedValue {
		private String value;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	public String getId() {
		return id;
	}

	public FeedValue getUsers() {
		return users;
	}

	public List<String> getCategoryIds() {
		return Arrays.asList(split(categories));
	}

	public String[] getUserIds() {
		return split(users);
	}

	private static String[] split(FeedValue list) {
		if (list == null || list.getValue() == null || list.getValue().length() == 0)
			return new String[0];
		return list.getValue().split(",");
	}
}
