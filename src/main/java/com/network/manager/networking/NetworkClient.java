package com.network.manager.networking;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Creates instances of the {@link org.apache.http.client.HttpClient} required
 */
class NetworkClient extends DefaultHttpClient {
    /**
     * Instances are only created through newInstance
     */
    private NetworkClient()             {}
    private NetworkClient(HttpParams params)    {super(params);}
    private NetworkClient(ClientConnectionManager mgr, HttpParams params)  {super(mgr, params);}

    /**
     * Create a new HttpClient
     * @param params    HttpParams to add to the HttpClient
     * @param trust true to use a client registered on the given ports, false for the default client; both only ever accept valid SSL certificates
     * @param httpPort the port for non-secure connections
     * @param httpsPort the port for secure connections
     * @return a new HttpClient
     * @throws java.security.KeyManagementException
     * @throws java.security.UnrecoverableKeyException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.KeyStoreException
     */
    public static NetworkClient newInstance(HttpParams params, boolean trust, int httpPort, int httpsPort) throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        // the UTF-8 default for HTTP
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // These values are written into the caller's params object, which the new client then
        // uses.
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        // When trust is true, the client uses a thread-safe connection manager with the given
        // ports. When it is false, it uses DefaultHttpClient's own defaults.
        return trust ? getInsecureClient(params, httpPort, httpsPort) : getSecureClient(params, httpPort, httpsPort);
    }

    /**
     * The default client, accepting only valid SSL certificates
     * @param params    HttpParams to add to the HttpClient
     * @param httpPort the port for non-secure connections
     * @param httpsPort the port for secure connections
     * @return a new HttpClient
     */
    private static NetworkClient getSecureClient(HttpParams params, int httpPort, int httpsPort) {
        return new NetworkClient(params);
    }

    /**
     * Method to create a client for the given ports, accepting only valid SSL certificates
     * @param params HttpParams to add to the HttpClient
     * @param httpPort the port for non-secure connections
     * @param httpsPort the port for secure connections
     * @return a new HttpClient
     */
    private static NetworkClient getInsecureClient(HttpParams params, int httpPort, int httpsPort) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();

        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), httpPort));
        // This is the library's default SSL factory, which verifies certificates and host names.
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), httpsPort));
        // The thread-safe manager lets one client serve requests from several threads at the same
        // time.
        return new NetworkClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    }
}
