/*
 * Metadata request for the ads/metadata path whose getPost() returns true, so the parent passes
 * true to the attribute parser.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.model.Ad;

public class GetCategoryAttributesPostRequest extends
		GetCategoryMetadataRequest {

	public GetCategoryAttributesPostRequest(Ad ad) {
		super(ad);
	}

	public GetCategoryAttributesPostRequest(String categoryId) {
		super(categoryId);
	}

	protected String getPath() {
		return "ads/metadata/";
	}

	protected String getEtagKey() {
		return "attribute";
	}
	
	@Override
	protected boolean getPost() {
		return true;
	}
}
