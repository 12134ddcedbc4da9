package com.network.manager.networking.request;

import com.google.gson.Gson;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkUtils;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.FileMobileResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Base of the calls to the video hosting service: a multipart POST to getURL() whose text
 * parameters come first in the body (getParamsHeader), answered in JSON that the subclass reads
 * in processJsonResponse. The service is not the classifieds API, so its credentials and headers
 * are not sent.
 */
public abstract class FileMobileRequest extends ClassifiedsApi<FileMobileResponse> {

	/** The multipart boundary of every part of the body, the file part included. */
	protected static final String BOUNDARY = "MaRkEtPlAcEpOsTvIdEo";

	private final Map<String, String> textParams = new LinkedHashMap<String, String>();

	public FileMobileRequest() {
		super();
		init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
	}

	public abstract String getURL();

	protected abstract FileMobileResponse processJsonResponse(String responseJson, Gson gson);

	@Override
	public String getURLString() {
		return getURL();
	}

	public void addTextParam(String name, String value) {
		textParams.put(name, value);
	}

	/** One form-data part per text parameter, in the order they were added. */
	public StringBuilder getParamsHeader() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : textParams.entrySet()) {
			sb.append("--").append(BOUNDARY)
				.append("\r\nContent-Disposition: form-data; name=\"").append(param.getKey()).append("\"")
				.append("\r\n\r\n").append(param.getValue()).append("\r\n");
		}
		return sb;
	}

	@Override
	public void addCredentials(DefaultHttpClient client, HttpContext context) {
	}

	@Override
	public void addHttpHeaders(HttpRequestBase request) throws Exception {
		request.setHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		request.setHeader("Accept", "application/json");
	}

	@Override
	public FileMobileResponse processReply() throws Exception {
		String json = NetworkUtils.streamToString(getResultStream());
		getResultStream().close();
		return processJsonResponse(json, new Gson());
	}
}
