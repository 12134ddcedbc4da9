/*
 * Holds the shared logic for one HTTP request to the classifieds XML API, built on the Apache
 * HttpClient classes; each subclass is one API call whose reply type is ReturnType. A subclass
 * calls init or initSecure to set the base URL and method, adds fields and query parameters, and
 * overrides hooks such as getMessageContent and processReply. execute and sendMessage hand the
 * instance to NetworkManager, and the request is built through getHttpRequest, getURLString,
 * addHttpHeaders and addCredentials. Replies set errorCode, errorString and exception through
 * handleHttpResult, onHTTP401, onHTTP200 and setException, and hasError reads all three. A static
 * credential index that rotates on 401, an auth cache, a cookie store and the device id are shared
 * by every instance.
 */
package com.network.manager.networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.network.manager.R;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.api.ClassifiedsApiConstants.HttpAuthMethod;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.UserAuthentication;
import com.network.manager.util.StateUtils;
import com.network.manager.util.handlers.XMLParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Assert;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

/**
 * ReturnType is only applied by the unchecked cast in getResult; the reply itself is stored
 * untyped in the public result field.
 */
public abstract class ClassifiedsApi<ReturnType> {
	private void _init(String method, String version, String protocol, int inPort, int outPort) {
		if (outPort == inPort) {
			url = String.format("%s://%s/%s", protocol, ClassifiedsApiConstants.getInstance().apiHost, ClassifiedsApiConstants.getInstance().apiPath);
		} else {
			url = String.format("%s://%s:%d/%s", protocol, ClassifiedsApiConstants.getInstance().apiHost, outPort, ClassifiedsApiConstants.getInstance().apiPath);			
		}
		// qBUrl always uses the secure protocol and has no port or path, whichever of init and
		// initSecure was called.
		qBUrl = String.format("%s://%s", ClassifiedsApiConstants.getInstance().apiSecureProtocol, ClassifiedsApiConstants.getInstance().quickBloxHost);					
		this.apiName = getClass().getSimpleName();
		this.httpMethod = method;
		this.apiVersion = version;				
	}	
	
	/**
	 * Plain variant: the default port compared against the configured apiPort is 80.
	 */
	public void init(String method, String version) {
		_init(method, version, ClassifiedsApiConstants.getInstance().apiProtocol, 80, ClassifiedsApiConstants.getInstance().apiPort);
	}
	
	/**
	 * Secure variant: the default port compared against apiSecurePort is 443.
	 */
	public void initSecure(String method, String version) {
		_init(method, version, ClassifiedsApiConstants.getInstance().apiSecureProtocol, 443, ClassifiedsApiConstants.getInstance().apiSecurePort);
	}
	
	/**
	 * These three stamps feed reportTimings: submit when queued, start when sent, completion when
	 * done.
	 */
	void setSubmitTime() {submitTime = new Date();}
	void setStartTime() {startTime = new Date();}
	void setCompletionTime() {completionTime = new Date();}
	
	/**
	 * Replaced by the subclass's simple class name in the constructor and again in _init; it is
	 * used as the prefix of log lines.
	 */
	String apiName = "UnknownRequest";
	/**
	 * Names joined by commas into the "_in" query parameter by getURLString; a Vector, so
	 * duplicates are kept and order of addition is preserved.
	 */
	protected Vector<String> fieldList;	
	public String url;
	public String qBUrl;
	public String httpMethod;
	public Map<String,String> httpHeaders;
	public Map<String,String> httpURLParameters;
	/**
	 * Sent as If-None-Match when set, so the server can answer 304, which handleHttpResult maps to
	 * NoErrorCacheValid.
	 */
	protected String eTag;
	protected String apiVersion;
	protected String progressTag;
	private Throwable exception;
	/**
	 * Starts as NoError; any other value makes hasError true.
	 */
	protected ApiErrorCode errorCode = ApiErrorCode.NoError;
	public ProgressCallback uploadProgressCallback;
	public ProgressCallback downloadProgressCallback;
	Date submitTime;
	Date startTime;
	Date completionTime;
	boolean interrupted;
	boolean retriesExceeded;
	/**
	 * Together with logActivity and isChunked, this decides whether dumpReplyContent and
	 * dumpGZIPContent buffer and log reply bodies.
	 */
	protected static final boolean DumpReplyBytes = true;
	/**
	 * 0x40000 is 262144: plain bodies at or above this content length are not buffered, and GZIP
	 * bodies at or above this many characters are buffered but not logged.
	 */
	protected static final int MaxBytesToDump = 0x40000;

	/**
	 * The method defaults to GET until init or initSecure runs. Building an instance clears the
	 * static loginCounterReset when reuseApiCredentials is on, which re-arms the loop check in
	 * getNewApiCredentials for every request.
	 */
	public ClassifiedsApi() {
		apiName = getClass().getSimpleName();
		httpMethod = "GET";
		httpHeaders = new HashMap<String,String>();
		httpURLParameters = new HashMap<String,String>();
		if (ClassifiedsApiConstants.getInstance().reuseApiCredentials)
			loginCounterReset = false;
	}
	/**
	 * Hooks for subclasses that send a body; the base class sends none.
	 */
	public HttpEntity getMessageContent() throws Exception {return null;}
	public void addMessageContent(HttpRequestBase request) throws Exception {}
	
	/**
	 * Maps the HTTP status of the reply to an error code.
	 */
	public final boolean handleHttpResult(HttpEntity entity, InputStream is) throws IllegalStateException, IOException {
		Log.e(getClass().getSimpleName(), "Unhandled HTTP status " + httpStatus);
		// Success codes 100 and 200–205 clear errorCode, while 101 and any status not listed leave
		// errorCode as it was. Redirects, 206, 409, 500 and 501 map to ServerSideError, 502/503 to
		// NetworkFailureError, and 408/410/504 to TransitoryError.
		switch (httpStatus) {
			case 100:// Continue
			case 200:// OK
			case 201:// Created
			case 202:// Accepted
			case 203:// Non-Authoritative Information
			case 204:// No Content
			case 205:// Reset Content
				errorCode = ApiErrorCode.NoError;
				break;
			case 101:// Switching Protocols
				break;
			case 400:// Bad Request
			case 403:// Forbidden
			case 404:// Not Found
			case 412:// Precondition Failed
			case 415:// Unsupported Media Type
				{
					String contentType = null;
					if (entity != null && entity.getContentType() != null)
						contentType = entity.getContentType().getValue();
					// A reply whose content type is neither null nor exactly
					// "application/xml;charset=UTF-8" (ignoring case) counts as a server failure.
					// An XML or untyped reply counts as a business error, for example a 400
					// carrying an XML error document.
					if (contentType != null &&
						contentType.equalsIgnoreCase("application/xml;charset=UTF-8") == false) {
						errorCode = ApiErrorCode.ServerSideError;
					} else  {
						errorCode = ApiErrorCode.BizError;
					}
					// For every status in this group, the body is parsed as an error document
					// whatever its type; if parsing throws, the exception's message becomes
					// errorString.
					try {
						errorString = XMLParser.parsePostAdErrorResponse(is);
					} catch (Exception e) {
						errorString = e.getLocalizedMessage();
					}
				}
				break;
			case 405:// Method Not Allowed
			case 406:// Not Acceptable
			case 411:// Length Required
			case 414:// Request-URI Too Long
			case 416:// Requested Range Not Satisfiable
			case 417:// Expectation Failed
				errorCode = ApiErrorCode.ProgrammingError;
				break;
			case 407:// Proxy Authentication Required
			case 401:// Unauthorized
				errorCode = ApiErrorCode.SecurityError;
				break;
			case 501:// Not Implemented
				errorCode = ApiErrorCode.ServerSideError;
				break;
			case 502:// Bad Gateway
			case 503:// Service Unavailable
				errorCode = ApiErrorCode.NetworkFailureError;
				break;
			case 408:// Request Time-out
			case 410:// Gone
			case 504:// Gateway Time-out
				errorCode = ApiErrorCode.TransitoryError;
				break;
			case 505:// HTTP Version not supported
				errorCode = ApiErrorCode.ProgrammingError;
				break;
			case 206:// Partial Content
				errorCode = ApiErrorCode.ServerSideError;
				break;
			case 500:// Internal Server Error
				errorCode = ApiErrorCode.ServerSideError;
				break;
			case 300:// Multiple Choices
			case 301:// Moved Permanently
			case 302:// Found
			case 303:// See Other
			case 305:// Use Proxy
			case 307:// Temporary Redirect
				errorCode = ApiErrorCode.ServerSideError;
				break;
			// Pairs with the If-None-Match header sent from eTag: the cached copy is still
			// current.
			case 304:// Not Modified
				errorCode = ApiErrorCode.NoErrorCacheValid;
				break;
			case 409:// Conflict
				errorCode = ApiErrorCode.ServerSideError;
				break;
			case 402:// Payment Required
				errorCode = ApiErrorCode.ServerSideError;
				break;
			default:
				break;
		}
		// Returns false on every path, so callers learn the outcome only from errorCode and
		// errorString.
		return false;
	}
	/**
	 * Maps an exception class to an error code and a localized message. Null clears both.
	 * ParserConfigurationException means ProgrammingError; IOException or SAXException means
	 * NetworkFailureError; anything else means ProgrammingError, with the exception's simple class
	 * name formatted into the message.
	 */
	public final void setErrorStringFromException(Throwable e) {
		Context ctx = NetworkConfig.getAppContext();
		if (e == null) {
			errorCode = ApiErrorCode.NoError;
			errorString = null;
		} else if (e instanceof ParserConfigurationException) {
			errorCode = ApiErrorCode.ProgrammingError;
			errorString = ctx.getString(R.string.parser_error);
		} else if (e instanceof java.io.IOException ||	e instanceof org.xml.sax.SAXException) {
			errorCode = ApiErrorCode.NetworkFailureError;
			errorString = ctx.getString(R.string.io_error);
		} else {
			errorCode = ApiErrorCode.ProgrammingError;
			errorString = String.format(ctx.getString(R.string.unknown_exception_error), e.getClass().getSimpleName());
		}
	}
	public NetworkManager getNetworkManager() {
		return NetworkManager.getSharedInstance();
	}
	/**
	 * MaxRetries is fixed at 5 and the method is final, so subclasses cannot change it.
	 */
	public final int getMaxRetries() {
		return MaxRetries;
	}
	public void networkUnavailable() {
		errorCode = ApiErrorCode.NetworkFailureError;
		errorString = NetworkConfig.getAppContext().getString(R.string.NoNetworkError);
	}
	public final boolean handlesRedirects() {
		return false;
	}

	/**
	 * The store is static, so every request of every subclass shares the same cookies.
	 */
	public final CookieStore getCookieStore() {
		return cookieStore;
	}	
	HttpRequestBase getHttpRequest() {
		HttpRequestBase result = null;
		if (httpMethod == null)
			Assert.assertTrue("No HTTP method for request", false);		
		// The method name is matched without regard to case; DELETE uses HttpDeleteWithBody. A
		// null method fails the assertion before equalsIgnoreCase is reached, and an unknown
		// method fails through Assert.fail, which throws.
		if (httpMethod.equalsIgnoreCase("GET"))
			result = new HttpGet(getURLString());
		else if (httpMethod.equalsIgnoreCase("PUT"))
			result = new HttpPut(getURLString());
		else if (httpMethod.equalsIgnoreCase("POST"))
			result = new HttpPost(getURLString());
		else if (httpMethod.equalsIgnoreCase("DELETE"))
			result = new HttpDeleteWithBody(getURLString());
		else if (httpMethod.equalsIgnoreCase("HEAD"))
			result = new HttpHead(getURLString());
		else if (httpMethod.equalsIgnoreCase("TRACE"))
			result = new HttpTrace(getURLString());
		else
			Assert.fail("The HTTP method " + httpMethod + " is not supported");
		return result;
	}
	public boolean canDumpBytes() {
		return DumpReplyBytes;
	}
	public boolean logActivity() {
		return StateUtils.getLogApiFlag();
	}
	public boolean trustsAllCerts() {
		return false;
	}
	public boolean isChunked() {
		return false;
	}
	public int insecurePort() {
		return 80;
	}
	public int securePort() {
		return ClassifiedsApiConstants.getInstance().apiSecurePort;
	}
	public ReturnType getResult() {return (ReturnType) result;}
	/**
	 * The constants are in seconds and HttpClient expects milliseconds; for example, a
	 * connectTimeout of 30 gives 30000.
	 */
	public int getConnectionTimeout() {return ClassifiedsApiConstants.getInstance().connectTimeout * 1000;}
	public int getSocketTimeout() {return ClassifiedsApiConstants.getInstance().socketTimeout * 1000;}
	public static final int DEFAULT_MANAGED_CLIENT_CONNECTION_TIMEOUT = 5000;
	public int getManagedConnectionTimeout() {return DEFAULT_MANAGED_CLIENT_CONNECTION_TIMEOUT;}
	/**
	 * This has side effects: it writes the "_in" parameter into httpURLParameters and may load API
	 * credentials before the URL is built.
	 */
	public String getURLString() {
		// For example, fields "title" and "price" give "_in=title,price". An empty or null
		// fieldList leaves any earlier "_in" value in the map.
		if (fieldList != null && fieldList.size() > 0)
			httpURLParameters.put("_in", TextUtils.join(",", fieldList));
		NetworkConfig NTConfig = NetworkConfig.getInstance();
		// Runs the credential loader without advancing the index, so the first request of a
		// session picks up credentials for the current loginCounter.
		if (NTConfig.getApiUsername() == null || NTConfig.getApiPassword() == null)
			getNewApiCredentials(false);
		String httpURL = url;
		// Keys and values are joined as written, and HashMap gives no fixed order. For example,
		// {a=1, b=2} can give "url?a=1&b=2" or "url?b=2&a=1".
		if (httpURLParameters.size() > 0) {
			ArrayList<String> params = new ArrayList<String>();
			for(Entry<String, String> entry : httpURLParameters.entrySet())
				params.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
			httpURL = url + "?" + TextUtils.join("&", params);
		}
		return httpURL;
	}
	/**
	 * Copies the entries of httpHeaders as HttpParams parameters, not as request headers, and adds
	 * the configured proxy as the default route when useProxy is set.
	 */
	protected HttpParams getHttpParameters() {
		HttpParams httpParameters = new BasicHttpParams();
		for(Entry<String, String> entry : httpHeaders.entrySet())
			httpParameters.setParameter(entry.getKey(), entry.getValue());
		if (ClassifiedsApiConstants.getInstance().useProxy) {
			HttpHost proxy = new HttpHost(ClassifiedsApiConstants.getInstance().proxyHost,
					ClassifiedsApiConstants.getInstance().proxyPort);
			httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return httpParameters;
	}

	private static final int MaxRetries = 5;
	/**
	 * Index of the API credential set now in use, shared by all requests and read from config when
	 * the class loads. It goes up by one per 401 and is saved back by saveUserCredentials after a
	 * 200.
	 */
	private static int loginCounter = NetworkConfig.getInstance().getApiCredentialIndex();
	/**
	 * Set once the index has wrapped to 0. From then on, reaching the last saved good index again
	 * means every credential set has been tried.
	 */
	private static boolean loginCounterReset = false; 
	/**
	 * Created on first use and then attached to every request's context, so authentication state
	 * is shared between requests.
	 */
	private static AuthCache authCache;
	/**
	 * Looked up once on the first addHttpHeaders call and reused for the life of the process.
	 */
	private static String deviceUDID = null;
	private static BasicCookieStore cookieStore = new BasicCookieStore();
	/**
	 * For digest auth, registers the current username and password for apiHost on any port within
	 * apiRealm. It does so only when nothing is registered yet for that scope, so a client keeps
	 * the first credentials it got. Basic auth is handled in addHttpHeaders instead.
	 */
	public void addCredentials(DefaultHttpClient httpClient, HttpContext httpContext) {
		CredentialsProvider c = httpClient.getCredentialsProvider();
		String username = NetworkConfig.getInstance().getApiUsername();
		String password = NetworkConfig.getInstance().getApiPassword();
		String host = ClassifiedsApiConstants.getInstance().apiHost;
		String realm = ClassifiedsApiConstants.getInstance().apiRealm;
		int port = ClassifiedsApiConstants.getInstance().apiPort;
		HttpAuthMethod authMethod = ClassifiedsApiConstants.getInstance().httpAuthMethod;
		if (authMethod == HttpAuthMethod.Digest) {
			log("digest credentials: username '" + username + "' realm '" + realm + "'");    
			AuthScope authScope = new AuthScope(host, AuthScope.ANY_PORT, realm);
			if (c.getCredentials(authScope) == null) {
				c.setCredentials(authScope, new UsernamePasswordCredentials(username, password));
			}
		}
		if (authCache == null) {
			authCache = new BasicAuthCache();        
		}
		httpContext.setAttribute(ClientContext.AUTH_CACHE, authCache);
	}
	public void addHttpHeaders(HttpRequestBase request) throws Exception {
		/*** Set the User-Agent. ***/
		String packageName = NetworkConfig.getAppContext().getPackageName();
		// getPackageInfo can throw when the package is not found, which is why this method
		// declares Exception.
		String appVersion = NetworkConfig.getAppContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
		String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
		String androidVersion = Build.VERSION.RELEASE;
		String locale = Locale.getDefault().toString();
		// For example, "pkg 1.0 (Maker Model; Android 9; en_US)".
		String userAgent = packageName + " " + appVersion + " (" + deviceName + "; Android " + androidVersion + "; " + locale + ")" ;
		request.setHeader("User-Agent", userAgent);
		request.setHeader("Accept-Language", NetworkConfig.getInstance().getLocale());
		/*** Allow GZIP compression. ***/
		request.setHeader("Accept-Encoding", "gzip");
		request.setHeader("Accept", "application/xml");
		/*** Keep connections alive. ***/
		request.setHeader("Connection", "keep-alive");
		request.setHeader("Proxy-Connection", "keep-alive");
		request.setHeader("Pragma", "no-cache");
		if(eTag != null)
			request.setHeader("If-None-Match", eTag);
		if(apiVersion != null)
			request.setHeader("X-ECG-VER", apiVersion);
		// Static cache, so the UDID lookup runs once per process.
		if (deviceUDID == null)
			deviceUDID = NetworkUtils.getPhoneUDID(NetworkConfig.getAppContext());
		// The machine id read here is the one that setMachineId stores from an X-ECG-Set-MachineId
		// reply header.
		if(NetworkConfig.getInstance().SUPPORTS_RATE_LIMIT_REQUEST) {
			SharedPreferences preferences = NetworkConfig.getAppContext().getSharedPreferences("LoginData",0);
			String machineId = preferences.getString("UUID", "");
			request.setHeader("X-ECG-Original-MachineId",machineId);
		}
		request.setHeader("X-ECG-UDID", deviceUDID);
		HttpAuthMethod authMethod = ClassifiedsApiConstants.getInstance().httpAuthMethod;
		// Basic auth is sent up front: BasicScheme builds the Authorization header from the
		// current credentials, so no 401 challenge is needed first.
		if (authMethod == HttpAuthMethod.Basic) {
			String username = NetworkConfig.getInstance().getApiUsername();
			String password = NetworkConfig.getInstance().getApiPassword();
			log("basic credentials: username '" + username + "'");    
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);			
			Header header = new BasicScheme().authenticate(creds, request);
			request.addHeader(header);
		}
		// Site-specific headers are added last, so they can replace any header set above.
		ClassifiedsApiConstants.getInstance().addSiteSpecficHTTPHeaders(request);
	}
	public void requestIntercepted(DefaultHttpClient client, HttpRequest request, HttpContext context) {
	}
	/**
	 * Acts only on 401 replies. It parses each Set-Cookie header against an origin derived from
	 * url, logs the first cookie found, and then dumps the reply body, inflating it first when the
	 * entity says gzip. The stream returned by the dump is not kept.
	 */
	public void responseIntercepted(DefaultHttpClient client, HttpRequest request, HttpResponse response, HttpContext context) {
		int status = response.getStatusLine().getStatusCode();
		if (status == 401) {
			if (logActivity())
				Log.d(getClass().getSimpleName(), "responseIntercepted: status " + status);
			for (Header header : response.getAllHeaders()) {
				if (header.getName().equals("Set-Cookie")) {
					try {
						URL netUrl = new URL(url);
						CookieSpec cookieSpec = new BrowserCompatSpec();
						String protocol = netUrl.getProtocol();
						boolean sslSession = protocol.equals("https");
						int port;
						// URL.getPort returns -1 when the URL has no explicit port, so the scheme
						// default is used: 443 for https and 80 otherwise.
						if (netUrl.getPort() == -1)
							port = sslSession ? 443 : 80;
						else
							port = netUrl.getPort();
						CookieOrigin cookieOrigin = new CookieOrigin(netUrl.getHost(), port, netUrl.getPath(), sslSession);
						List<Cookie> cookies = cookieSpec.parse(header, cookieOrigin);
						if (cookies.size() > 0) {
							String cookieName = cookies.get(0).getName();
							String cookieValue = cookies.get(0).getValue();
							Object cookieExpiration = cookies.get(0).getExpiryDate();
							log("received cookie '" + cookieName + "' value '" + cookieValue + "' expiration '" + (cookieExpiration == null ? "no expiry" : cookieExpiration) + "'");
						}
					} catch (Exception e) {
						log("Unable to parse cookie header", e);
					}	
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						Header contentEncoding = entity.getContentEncoding();
						if (contentEncoding != null) {
							String contentEncodingAsString = contentEncoding.getValue();
							log("Content-Encoding: '" + (contentEncodingAsString != null ? contentEncodingAsString : "Unknown") + "'");
							if (contentEncodingAsString == null  ||
								contentEncodingAsString.compareToIgnoreCase("gzip") != 0) {
								dumpReplyContent(this, entity);
							} else {
								dumpGZIPContent(this, entity);
							}
						} else {
							dumpReplyContent(this, entity);
						}	
					}
				}
			}
		}
	}

	/**
	 * Marks the request as a security failure and moves to the next credential set. Returns true
	 * only when a further set was loaded, and false once every set has been tried.
	 */
	public boolean onHTTP401(AbstractHttpClient httpMethod, HttpResponse httpResponse, InputStream inputStream) {
		errorCode = ApiErrorCode.SecurityError;
		return getNewApiCredentials(true);
	}
	/**
	 * Clears the error and records the successful credentials, ETag and machine id.
	 * saveUserCredentials always returns false.
	 */
	public boolean onHTTP200(AbstractHttpClient httpMethod, HttpResponse httpResponse, InputStream inputStream) {
		errorCode = ApiErrorCode.NoError;
		return saveUserCredentials(httpResponse);
	}
	public boolean isSuccess() {return !hasError();}
	/**
	 * Once retries are exhausted and no message is set, a generic communication error naming the
	 * brand is filled in. NoErrorCacheValid also counts as an error here, since only NoError
	 * passes.
	 */
	public boolean hasError() {
		if (areRetriesExceeded() && getErrorString() == null)
			errorString = String.format(NetworkConfig.getAppContext().getString(R.string.CommunicationErrorMessage), NetworkConfig.getAppContext().getString(R.string.brand_name));
		return errorCode != ApiErrorCode.NoError || (errorString != null && errorString.length() > 0) || exception != null;
	}
	public boolean isInterrupted() {return interrupted;}
	public boolean areRetriesExceeded() {return retriesExceeded;}
	public boolean success() {return !hasError();}
	public String getErrorString() {return errorString;}
	public ClassifiedsApi<ReturnType> setTag(String tag) {this.tag = tag; return this;}
	public ClassifiedsApi<ReturnType> setCallbackObject(Object object) {this.callbackObject = object; return this;}
	public ClassifiedsApi<ReturnType> setDownloadProgressCallback(ProgressCallback progressCallback) {this.downloadProgressCallback = progressCallback; return this;}
	public ClassifiedsApi<?> setUploadProgressCallback(ProgressCallback progressCallback) {this.uploadProgressCallback = progressCallback; return this;}
	public ClassifiedsApi<ReturnType> setInjectionError(String errorString) {this.injectionError = errorString; return this;}
	public ClassifiedsApi<ReturnType> setInjectionException(Exception exception) {this.injectionException = exception; return this;}
	/**
	 * Returns its argument unchanged and stores nothing.
	 */
	public int setInjectionStatus(int status) {return status;}
	public InputStream getResultStream() {return resultStream;}
	public ReturnType processReply() throws Exception {return null;}
	public ReturnType processChunkedReply() throws Exception {return null;}
	/**
	 * Stamps submit and start time together, so reportTimings shows a submit time of zero for
	 * requests run this way.
	 */
	public boolean execute(Context context) {setSubmitTime(); setStartTime(); return getNetworkManager().execute(this, context);}
	public void sendMessage() {sendMessage(false);}
	/**
	 * Only the submit time is set here; the flag is read back through isSkipCacheIfAvailable.
	 */
	public void sendMessage(boolean forceRefreshFromServer) {
		mSkipCacheIfAvailable = forceRefreshFromServer;
		setSubmitTime();
		getNetworkManager().addRequest(this, null);
	}
	public void sendMessage(Object delegate, String onSuccessSelectorName) {sendMessage(delegate,onSuccessSelectorName, false);}
	public void sendMessage(Object delegate, String onSuccessSelectorName, boolean forceRefreshFromServer) {
		mSkipCacheIfAvailable = forceRefreshFromServer;
		setSubmitTime();
		getNetworkManager().addRequest(this, delegate, onSuccessSelectorName);
	}
	public void sendMessage(NetworkCallback callback) {sendMessage(callback, false);}
	public void sendMessage(NetworkCallback callback, boolean forceRefreshFromServer) {
		mSkipCacheIfAvailable = forceRefreshFromServer;
		setSubmitTime();
		getNetworkManager().addRequest(this, callback);
	}
	public void cancelMessage() {getNetworkManager().cancelRequest(this);}
	public InputStream resultStream;
	public Header[] resultHeaders;
	public List<Cookie> resultCookies;
	/**
	 * Untyped reply object; getResult casts it to ReturnType without checking.
	 */
	public Object result;
	public Object callbackObject;
	public String tag;
	public String errorString;
	public int httpStatus;
	public String injectionError = null;
	public Exception injectionException = null;
	/**
	 * The Vector is created lazily. removeField removes only the first matching entry, and does
	 * nothing before the first addField.
	 */
	protected void addField(String field) {
		if (fieldList == null)
			fieldList = new Vector<String>();
		fieldList.add(field);
	}
	protected void removeField(String field) {
		if (fieldList != null)
			fieldList.remove(field);
	}
	protected void addQueryString(String name, String value) {
		httpURLParameters.put(name, value);
	}
	public void setErrorCode(ApiErrorCode error){
		this.errorCode = error;
	}
	public ApiErrorCode getErrorCode(){
		return errorCode;
	}
	public void setEtag(String tag){
		this.eTag = tag;
	}
	public String getEtag(){
		return eTag;
	}
	public void setProgressTag(String tag){
		this.progressTag = tag;
	}
	public String getProgressTag(){
		return progressTag;
	}
	protected void setSessionTimeoutError() {
		errorCode = ApiErrorCode.SessionTimeoutError;
		errorString = NetworkConfig.getAppContext().getString(R.string.SessionTimeout);
	}
	/**
	 * The current loginCounter is persisted only when it differs from the saved index, which
	 * happens after a 401 moved to new credentials. The ETag is then refreshed from the reply, and
	 * the machine id is stored when rate limiting is supported.
	 */
	protected boolean saveUserCredentials(HttpResponse httpResponse) {
		// save the information behind the API credentials if necessary
		if (loginCounter != NetworkConfig.getInstance().getApiCredentialIndex()) {
			log("saveUserCredentials: saving index " + loginCounter);
			NetworkConfig.getInstance().saveApiCredentials(loginCounter);
		}
		// A null default means a reply without an ETag header clears any earlier eTag.
		setEtagFromResponse(httpResponse, null);
		if(NetworkConfig.getInstance().SUPPORTS_RATE_LIMIT_REQUEST) {
			setMachineId();
		}
		return false;
	}
	/**
	 * Reads the whole stream into errorString and closes it, ignoring close failures; this makes
	 * hasError true whenever the body is not empty.
	 */
	protected boolean readErrorString(InputStream inputStream) {
		errorString = NetworkUtils.streamToString(inputStream);
		try {
			inputStream.close();			
		} catch (Exception e) {
		}
		return false;
	}	
	/**
	 * Only errorCode and errorString are cleared; exception and retriesExceeded are kept, so
	 * hasError can still report true.
	 */
	public ClassifiedsApi<?> resetMessage() {
		// Clear the error state so the request can be sent again.
		errorCode = ApiErrorCode.NoError;
		errorString = null;
		return this;
	}
	/**
	 * Restarts the rotation at index 0. With resetCredentials true, getNewApiCredentials stops
	 * when the counter gets back to the last good index.
	 */
	public static void clearApiCredentials(boolean resetCredentials) {
		loginCounterReset = resetCredentials;
		loginCounter = 0;
	}
	/**
	 * Returns true when a credential set was loaded and false when every set has been tried. For
	 * example, with saved index 2 and loginCounter 3, a 401 moves the counter to 4. If loading
	 * index 4 throws IndexOutOfBoundsException, the counter wraps to 0 with the reset flag set,
	 * and index 0 is loaded on the second pass.
	 */
	protected boolean getNewApiCredentials(boolean fromHTTP401) {
		boolean result = true;
		int lastGoodIndex = NetworkConfig.getInstance().getApiCredentialIndex();
		boolean looped = false;
		log("getNewApiCredentials: lastGoodIndex " + lastGoodIndex + ", loginCounter " + loginCounter);
		while (true) {
			try {
				// Loop check: once the list has wrapped, arriving back at the saved good index
				// means the whole list has been tried. A generic error message is set and the
				// exception is thrown into the catch below with looped set, so the method returns
				// false.
				if (loginCounterReset && loginCounter == lastGoodIndex) {
					looped = true;
					errorString = String.format(NetworkConfig.getAppContext().getString(R.string.CommunicationErrorMessage), NetworkConfig.getAppContext().getString(R.string.brand_name));
					log("getNewApiCredentials: ran out of credentials");
					throw new IndexOutOfBoundsException("credential storage failure");
				}
				// The index is advanced only on the first pass; after a wrap, the loop must try
				// index 0 itself rather than 1.
				if (fromHTTP401) {
					loginCounter++;
					fromHTTP401 = false;
				}
				NetworkConfig.getInstance().getNewApiCredentials(loginCounter);		
				String username = NetworkConfig.getInstance().getApiUsername();
				log("getNewApiCredentials: username '" + username + "'");	
			} catch (IndexOutOfBoundsException e) {
				// A first IndexOutOfBoundsException, from the loader or from the check above,
				// wraps to index 0 and tries again. A second one, with looped set, gives up.
				if (!looped) {
					log("getNewApiCredentials: wrapping to start of list");
					clearApiCredentials(true);					
					continue;
				} else {
					result = false;
				}
			}
			break;
		}
		return result;
	}
	/**
	 * Header names are matched without regard to case, and the last ETag header wins.
	 */
	protected void setEtagFromResponse(HttpResponse httpResponse, String defaultEtag){
		eTag = defaultEtag;
		for(HeaderIterator it = httpResponse.headerIterator(); it.hasNext();){
			Header header = it.nextHeader();
			if(header.getName().equalsIgnoreCase("ETag")){
				eTag = header.getValue();
			}
		}			
	}
	/**
	 * Reads resultHeaders, so those must be filled before this is called. Each X-ECG-Set-MachineId
	 * value is written to the "LoginData" preferences that addHttpHeaders reads.
	 */
	protected void setMachineId() {
		for(Header header : resultHeaders){
			if(header.getName().equals("X-ECG-Set-MachineId")){
				SharedPreferences preferences = NetworkConfig.getAppContext().getSharedPreferences("LoginData", 0);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("UUID", header.getValue());
				editor.commit();
			}
		}
	}
	/**
	 * Builds a credential string of the form key="value", key="value". With the user
	 * authentication API it is the user id or email plus the session token; otherwise it is the
	 * stored email and the stored password after the configured hashedAuthMethod is applied.
	 */
	protected String getUserLoginCredentials() {
		String loginString;
		UserAuthentication userSession = NetworkConfig.getInstance().getUserAuthentication();
		if (ClassifiedsApiConstants.getInstance().supportsUserAuthenticationAPI) {
			String formatString;
			switch (ClassifiedsApiConstants.getInstance().userAuthenticationMethod) {
				case UserId:
					formatString = "id=\"%s\", token=\"%s\"";
					break;
				case Email:
					formatString = "email=\"%s\", token=\"%s\"";
					break;
				default:
					Assert.fail("supportsUserAuthenticationAPI enabled without userAuthenticationMethod");
					return null;
			}
	    	// For example, with the UserId method, userId 42 and token "t" give: id="42",
	    	// token="t".
	    	loginString = String.format(formatString, userSession.userId, userSession.token);
		} else {
			SharedPreferences sharedPrefs = NetworkConfig.getAppContext().getSharedPreferences("LoginData", 0);
			String nonEncryptedPassword = sharedPrefs.getString("LoggedInPassword", "");
			String encryptedPassword = "";
			// AES is the only method that uses a key, aesKey from the API constants.
			switch(ClassifiedsApiConstants.getInstance().hashedAuthMethod){
				case None: 		encryptedPassword = nonEncryptedPassword; break;
				case SHA1Base64: encryptedPassword = NetworkUtils.hashSHA1Base64(nonEncryptedPassword); break;
				case MD5Base64: 	encryptedPassword = NetworkUtils.hashMD5Base64(nonEncryptedPassword); break;
				case MD5Hex: 	encryptedPassword = NetworkUtils.hashMD5Hex(nonEncryptedPassword); break;
				case AES: 		encryptedPassword = NetworkUtils.hashAES(nonEncryptedPassword, ClassifiedsApiConstants.getInstance().aesKey); break;
			}
			String email = sharedPrefs.getString("LoggedInAsUser", "");
			loginString = "email=\"" + email + "\", password=\"" + encryptedPassword + "\"";
		}
		return loginString;
	}
    protected String getQBToken() {
		UserAuthentication userSession = NetworkConfig.getInstance().getUserAuthentication();
    	return userSession.extraToken;
    }
	
	/**
	 * Returns a stream over the reply body, or null when there is no entity or reading fails; in
	 * the failure case the exception is recorded through setException.
	 */
	protected static InputStream dumpReplyContent(final ClassifiedsApi<?> api, HttpEntity entity) {
		InputStream result = null;
		if (entity == null)
			;
		else if (api.logActivity() && !api.isChunked()) {
			try {
				Log.d(api.getClass().getSimpleName(), api.apiName + " reply: read " + entity.getContentLength() + " bytes");
				if (api.canDumpBytes()) {
					// An unknown length is negative and so also passes this check, which means
					// bodies of unknown size are read in full.
					if (entity.getContentLength() < MaxBytesToDump) {
						String body = EntityUtils.toString(entity);
						Log.d(api.getClass().getSimpleName(), api.apiName + " reply: '" + body + "'");
						// The entity body can only be read once, so the string already read is
						// wrapped again to let the caller parse the same bytes.
						result = new ByteArrayInputStream(body.getBytes());
					} else {
						result = entity.getContent();
					}
				} else {
					result = entity.getContent();					
				}
			} catch (Throwable e) {
				Log.e(api.getClass().getSimpleName(), api.apiName + ": unable to dump reply body", e);
				api.setException(e);
			}
		} else {
			try {
				result = entity.getContent();
			} catch (Exception e) {
				api.setException(e);
			}
		}
		return result;
	}
	/**
	 * Wraps the body in a GZIPInputStream; if that fails, the exception is recorded and null is
	 * returned. When logging applies, the whole reply is inflated, logged if short enough and
	 * returned as an in-memory stream.
	 */
	protected static InputStream dumpGZIPContent(final ClassifiedsApi<?> api, HttpEntity entity2) {
		InputStream result = null;	
		if (entity2 == null)
			;
		else {
			try {
				result  = new GZIPInputStream(entity2.getContent());
			} catch (Exception e) {
				api.setException(e);
				return result;
			}
			// Without logging, or for chunked replies, the caller gets the inflating stream
			// directly and the body is read only once.
			if (!api.logActivity() || api.isChunked() || !api.canDumpBytes())
				;
			else {
				// Counts UTF-8 characters after inflation, not bytes on the wire, so the limit
				// test below compares characters with MaxBytesToDump.
				int bytesReadAfterDecompressedForGZIPEncodingAfterXMLParsing = 0;
				StringWriter writer = new StringWriter();
				try {
						Reader reader = new InputStreamReader(result, "UTF-8");
						char[] buffer = new char[8096];
						while (true) {
							int count = reader.read(buffer);
							if (count <= 0)
								break;
							writer.write(buffer, 0, count);
							bytesReadAfterDecompressedForGZIPEncodingAfterXMLParsing += count;
						}
						writer.close();
						reader.close();
						Log.d(api.getClass().getSimpleName(), api.apiName + " reply: read " + bytesReadAfterDecompressedForGZIPEncodingAfterXMLParsing + " GZIP bytes");
						if (bytesReadAfterDecompressedForGZIPEncodingAfterXMLParsing < MaxBytesToDump)
							Log.d(api.getClass().getSimpleName(), api.apiName + " GZIP reply (" + writer.toString().length() + "): '" + writer.toString() + "'");
						// The decoded text is encoded again with the platform default charset, so
						// the caller reads text, not gzip data.
						result = new ByteArrayInputStream(writer.toString().getBytes());
				} catch (Throwable e) {
					Log.e(api.getClass().getSimpleName(), "unable to uncompress GZIP reply", e);
					api.setException(e);
					// On failure, the partly read stream is closed and null is returned, with the
					// cause recorded through setException.
					try {
						result.close();
					} catch (IOException closeError) {
					}
					result = null;
				}
			}
		}
		return result;
	}
	/**
	 * Records the exception and derives errorCode and errorString from its type in one step.
	 */
	protected void setException(Throwable e) {exception = e; setErrorStringFromException(e);}
	/**
	 * Both log helpers are silent unless the API log flag from StateUtils is on.
	 */
	protected void log(String message) {
		if (logActivity())
			Log.d(getClass().getSimpleName(), message);
	}
	protected void log(String message, Throwable e) {
		if (logActivity())
			Log.e(getClass().getSimpleName(), message, e);    	
	}
	/* return an appropriate opening root element for a message body,
	 * along with the necessary namespace and locale attributes
	 */
	static protected StringBuilder commonXMLAttributes(String rootElementName, String adId) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<").append(rootElementName).append(" ");
		sb.append("xmlns:types=\"http://www.adsplatform.example/schema/types/v1\" ");
		sb.append("xmlns:cat=\"http://www.adsplatform.example/schema/category/v1\" ");
		sb.append("xmlns:loc=\"http://www.adsplatform.example/schema/location/v1\" ");
		sb.append("xmlns:ad=\"http://www.adsplatform.example/schema/ad/v1\" ");
		sb.append("xmlns:attr=\"http://www.adsplatform.example/schema/attribute/v1\" ");
		sb.append("xmlns:pic=\"http://www.adsplatform.example/schema/picture/v1\" ");
		sb.append("xmlns:vid=\"http://www.adsplatform.example/schema/video/v1\" ");
		sb.append("xmlns:user=\"http://www.adsplatform.example/schema/user/v1\" ");
		sb.append("xmlns:rate=\"http://www.adsplatform.example/schema/rate/v1\" ");
		sb.append("xmlns:reply=\"http://www.adsplatform.example/schema/reply/v1\" ");
		sb.append("xmlns:feat=\"http://www.adsplatform.example/schema/feature/v1\" ");
		sb.append("xmlns:order=\"http://www.adsplatform.example/schema/order/v1\" ");
		sb.append("xmlns:payment=\"http://www.adsplatform.example/schema/payment/v1\" ");
		sb.append("xmlns:echelon=\"http://www.adsplatform.example/schema/echelon/v1\" ");
		sb.append("xmlns:sug=\"http://www.adsplatform.example/schema/suggestion/v1\" ");
		sb.append("xmlns:feed=\"http://www.adsplatform.example/schema/feed/v1\" ");
		sb.append("xmlns:alert=\"http://www.adsplatform.example/schema/alerts/v1\" ");
		sb.append("xmlns:notif=\"http://www.adsplatform.example/schema/notifications/v1\" ");
		sb.append("xmlns=\"http://www.adsplatform.example/schema/notifications/v1\" ");
		// The root element is left open: the caller appends child elements and the closing tag.
		// For example, "ad" with id "7" ends in locale="en_US" id="7">.
		sb.append("locale=\"").append(NetworkConfig.getInstance().getLocale()).append("\"");
		if (adId != null)
			sb.append(" id=\"").append(adId).append("\"");		
		sb.append(">");
		return sb;
	}
	/**
	 * Needs submitTime, startTime and completionTime all set when logging is on. It logs three
	 * gaps in milliseconds: queued to started, started to done, and queued to done.
	 */
	void reportTimings() {
		if (!logActivity())
			;
		else {
			long timeToSubmit = startTime.getTime() - submitTime.getTime();
			Log.d(getClass().getSimpleName(), apiName + ": submit time = " + timeToSubmit + "ms");
			long timeToTransmit = completionTime.getTime() - startTime.getTime();
			Log.d(getClass().getSimpleName(), apiName + ": transmission time = " + timeToTransmit + "ms");
			long totalTime = completionTime.getTime() - submitTime.getTime();
			Log.d(getClass().getSimpleName(), apiName + ": total time = " + totalTime + "ms");
		}
	}
	/**
	 * Writes nothing for a null or empty value. With encodeValue, XML special characters are
	 * escaped; for example, title "A&B" becomes <title>A&amp;B</title>.
	 */
	protected void appendTag(StringBuilder sb, String tagName, String tagValue, boolean encodeValue) {
		if (tagValue != null && tagValue.length() > 0) {
			if (encodeValue)
				sb.append("<").append(tagName).append(">").append(StringEscapeUtils.escapeXml(tagValue)).append("</").append(tagName).append(">");
			else
				sb.append("<").append(tagName).append(">").append(tagValue).append("</").append(tagName).append(">");			
		}
	}
	/**
	 * Writes a self-closing element with one attribute, such as <cat:category id="5"/>, and
	 * nothing when the value is null or empty.
	 */
	protected void appendTagWithAttribute(StringBuilder sb, String tagName, String attrName, String attrValue, boolean encodeValue) {
		if (attrValue != null && attrValue.length() > 0) {
			if (encodeValue) {
				sb.append("<").append(tagName).append(" ").append(attrName).append("=").append("\"");
				sb.append(StringEscapeUtils.escapeXml(attrValue)).append("\"/>");
			} else {
				sb.append("<").append(tagName).append(" ").append(attrName).append("=").append("\"");
				sb.append(attrValue).append("\"/>");			
			}
		}
	}
	/**
	 * Logs every cookie in the shared static store, not only those from this request.
	 */
	public void dumpCookies() {
		if (getCookieStore() == null) {
			;
		} else {
			List<Cookie> cookies = getCookieStore().getCookies();
			for (Cookie cookie : cookies) {
				Log.d(getClass().getSimpleName(), apiName + ": cookie '" + cookie.getName() + "' value '" + cookie.getValue() + "'");
			}
		}
	}
	/**
	 * Set by each sendMessage call from forceRefreshFromServer and read through
	 * isSkipCacheIfAvailable.
	 */
	private boolean mSkipCacheIfAvailable;
	private boolean mResponseOnHold;
	
	public boolean isSkipCacheIfAvailable() {
		return mSkipCacheIfAvailable;
	}
	
	/**
	 * Joins all lines with their line breaks removed; for example, "a\nb" gives "ab". A read error
	 * returns null, and the stream is left open.
	 */
	public String getApiErrorMessage(InputStream stream) {
		String res=null;
		InputStreamReader streamReader = new InputStreamReader(stream);
		// read it with BufferedReader
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(streamReader);
		String line;
		try {
			line = br.readLine();
		} catch (IOException e1) {
			e1.printStackTrace();
			return res;
		}

		while (line != null) {
			sb.append(line);
			try {
				line = br.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				return res;
			}
		}

		res = sb.toString();
		return res;
	}

	/**
	 * A flag that is only stored here and read back through isResponseOnHold.
	 */
	public void setResponseOnHold(boolean onHold) {
		mResponseOnHold = onHold;
	}
	
	public boolean isResponseOnHold() {
		return mResponseOnHold;
	}
}
