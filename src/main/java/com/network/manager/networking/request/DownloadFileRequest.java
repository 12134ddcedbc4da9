package com.network.manager.networking.request;

import android.net.Uri;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Downloads an HTTP Uri into a local file; the result is the local file's path.
 */
public class DownloadFileRequest extends ClassifiedsApi<String> {

	private final Uri uri;
	private final File local;

	public DownloadFileRequest(Uri remote, File local) {
		super.init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
		this.uri = remote;
		this.local = local;
		// The remote address replaces the API base url.
		this.url = remote.toString();
	}

	public Uri getUri() {
		return uri;
	}

	/** The file belongs to another host: no API credentials or headers. */
	@Override
	public void addCredentials(DefaultHttpClient client, HttpContext context) {
	}

	@Override
	public void addHttpHeaders(HttpRequestBase request) throws Exception {
	}

	@Override
	public boolean canDumpBytes() {
		return false;
	}

	@Override
	public String processReply() throws IOException {
		InputStream in = getResultStream();
		OutputStream out;
		try {
			out = new FileOutputStream(local);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			out.close();
			in.close();
		}
		return local.getAbsolutePath();
	}
}
