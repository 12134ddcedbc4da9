/*
 * Metadata request for searching, using ads/search-metadata/ plus the category id and keeping the
 * parent's GET parse mode.
 */
package com.network.manager.networking.request;

public class GetCategoryMetadataSearchRequest extends
		GetCategoryMetadataRequest {

	public GetCategoryMetadataSearchRequest(String categoryId) {
		super(categoryId);
	}

	@Override
	protected String getPath() {
		return "ads/search-metadata/";
	}

	@Override
	protected String getEtagKey() {
		return "ads/search-metadata/";
	}
}
