/*
 * Read-only value holding one recent search: an id, a keyword, and a display name plus an id name
 * for both category and location, all set by the constructor and read through getters with no
 * setters.
 */
package com.network.manager.networking.model;

public class SearchBarRecentSearch {

	private String mRecentSearchId;
	private String mKeyword;
	private String mCategoryName;
	private String mCategoryIdName;
	private String mLocationName;
	private String mLocationIdName;

	public SearchBarRecentSearch(String recentSearchId, String keyword, String categoryName,
			String categoryIdName, String locationName, String locationIdName) {

		// Arguments are stored as given, with no null checks or copying.
		this.mRecentSearchId = recentSearchId;
		this.mKeyword = keyword;
		this.mCategoryName = categoryName;
		this.mCategoryIdName = categoryIdName;
		this.mLocationName = locationName;
		this.mLocationIdName = locationIdName;
	}

	public String getRecentSearchId() {
		return mRecentSearchId;
	}

	public String getKeyword() {
		return mKeyword;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public String getCategoryIdName() {
		return mCategoryIdName;
	}

	public String getLocationName() {
		return mLocationName;
	}

	public String getLocationIdName() {
		return mLocationIdName;
	}
	
}
