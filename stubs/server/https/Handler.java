/*
 * Stand-in for Android's https transport to Facebook's Graph host. The Facebook SDK only speaks
 * https, to https://graph.<facebook domain>/...; when that domain is this machine (the app's
 * facebook_domain setting), the request goes there over plain http, to the stand-in server, which
 * answers Graph (ClassifiedsServer). Any other https URL is refused: nothing else the app runs here
 * uses https.
 *
 * The JVM finds this class through -Djava.protocol.handler.pkgs=server (surefire's argLine, pom.xml).
 */
package server.https;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

public class Handler extends URLStreamHandler {

	private static final String GRAPH = "graph.";

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		String domain = url.getHost().startsWith(GRAPH) ? url.getHost().substring(GRAPH.length()) : null;
		if (domain != null && InetAddress.getByName(domain).isLoopbackAddress()) {
			URL http = new URL("http", domain, url.getPort(), url.getFile());
			return new Connection(url, (HttpURLConnection) http.openConnection());
		}
		throw new IOException("no https here: " + url);
	}

	/**
	 * As Android's connection, it streams a request body only when there is one: the SDK sets chunked
	 * streaming on its GET requests too, which the JVM's own http connection refuses. The request is
	 * kept here and handed to the http connection when it connects.
	 */
	private static final class Connection extends HttpURLConnection {
		private final HttpURLConnection http;

		Connection(URL url, HttpURLConnection http) {
			super(url);
			this.http = http;
		}

		@Override
		public void connect() throws IOException {
			if (connected) return;
			http.setRequestMethod(method);
			http.setDoInput(doInput);
			http.setDoOutput(doOutput);
			http.setConnectTimeout(getConnectTimeout());
			http.setReadTimeout(getReadTimeout());
			http.setInstanceFollowRedirects(instanceFollowRedirects);
			for (Map.Entry<String, List<String>> e : getRequestProperties().entrySet()) {
				for (String v : e.getValue()) http.addRequestProperty(e.getKey(), v);
			}
			if (doOutput && chunkLength != -1) http.setChunkedStreamingMode(chunkLength);
			connected = true;
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			connect();
			return http.getOutputStream();
		}

		@Override
		public InputStream getInputStream() throws IOException {
			connect();
			return http.getInputStream();
		}

		@Override
		public InputStream getErrorStream() {
			return http.getErrorStream();
		}

		@Override
		public int getResponseCode() throws IOException {
			connect();
			return http.getResponseCode();
		}

		@Override
		public String getHeaderField(String name) {
			return http.getHeaderField(name);
		}

		@Override
		public void disconnect() {
			http.disconnect();
		}

		@Override
		public boolean usingProxy() {
			return false;
		}
	}
}
