/*
 * Fetches metadata for one category with a GET to getPath() plus the category id, and sends any
 * etag cached under that full URL. Subclasses pick the path and the parse mode, and a 304 reply
 * counts as no error.
 */
package com.network.manager.networking.request;

import com.network.manager.data.workers.CacheDBWorker;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.CategoryMetadata;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class GetCategoryMetadataRequest extends ClassifiedsApi<CategoryMetadata> {

	protected String categoryId;

	protected Ad ad;

	public GetCategoryMetadataRequest(Ad ad) {
		// Ad must be non-null, because its category id is read first; the ad field stays null
		// until the chained constructor has returned.
		this(ad.getCategoryId());
		this.ad = ad;
	}

	public GetCategoryMetadataRequest(String categoryId) {

		this.categoryId = categoryId;
		init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
		// getPath() is overridable and runs during construction, so an override must not depend on
		// fields of its own subclass.
		url += getPath() + categoryId;

		// Runs after the URL is complete, because the cached etag is looked up by getURLString().
		setEtag(new CacheDBWorker().getValue(getURLString()));
	}

	@Override
	public void addHttpHeaders(HttpRequestBase request) throws Exception {
		super.addHttpHeaders(request);
		request.setHeader("Cache-Control", "no-store");
	}

	/**
	 * A not-modified reply is treated as success by clearing the error code, and the method
	 * returns false.
	 */
	public boolean onHTTP304(AbstractHttpClient httpClient,
			HttpResponse httpResponse, InputStream resultInputStream) {
		setErrorCode(ApiErrorCode.NoError);
		return false;
	}

	@Override
	public CategoryMetadata processReply()
			throws ParserConfigurationException, SAXException, IOException {
		// Parse the result stream
		CategoryMetadata result = XMLParser.parseAttributes(categoryId, getResultStream(), getPost());
		getResultStream().close();

		return result;
	}

	protected String getPath() {
		return null;
	}

	protected String getEtagKey() {
		return null;
	}

	/**
	 * Passed to the parser in processReply(); subclasses return true to select the post parse
	 * mode.
	 */
	protected boolean getPost() {
		return false;
	}

	public Ad getAd() {
		return ad;
	}

	public String getCategoryId() {
		return categoryId;
	}
}
