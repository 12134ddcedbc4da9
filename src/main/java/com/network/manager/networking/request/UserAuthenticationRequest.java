/*
 * Logs a user in by POSTing username, password and an optional rel value as a form-encoded body to
 * users/login over initSecure. A successful reply is parsed into a UserAuthentication. Replies 401
 * and 403 become a SecurityError and 500 becomes a ServerSideError, all three with the same
 * login-failure text. The getters return the values the constructor received, not the encoded
 * forms.
 */
package com.network.manager.networking.request;

import com.network.manager.R;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.UserAuthentication;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

/**
 * <p /> API name: User Authentication Request <br />
 */
public class UserAuthenticationRequest extends ClassifiedsApi<UserAuthentication>
{
	private String	username;
	private String	password;
	/**
	 * Optional extra form field; it is sent only when it is non-null and non-empty.
	 */
	private String	rel;

	/**
	 * <p />
	 * Logs a user in with a form encoded POST request.
	 * 
	 * @param username
	 *            For example: user%40example.com
	 * @param password
	 *            the user's password
	 * @param rel
	 *            optional; left out of the request when null or empty
	 */
	public UserAuthenticationRequest(String username, String password, String rel)
	{
		initSecure("POST", ClassifiedsApiConstants.getInstance().apiVersion);

		this.username = username;
		this.password = password;
		this.rel = rel;

		url += "users/login";
	}

	@Override
	public void addHttpHeaders(HttpRequestBase request) throws Exception
	{
		super.addHttpHeaders(request);

		// Marks the body built in getMessageContent as form data rather than XML.
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
	}

	@Override
	public HttpEntity getMessageContent() throws Exception
	{
		// A null rel and an empty rel take the same branch, so both produce a body without a rel
		// field.
		if (rel != null && rel.length() > 0)
		{
			// Each value is URL-encoded separately before the fields are joined with &, so a
			// password "p w&x" is sent as p+w%26x and cannot break the field layout.
			return new StringEntity("username=" + URLEncoder.encode(username) + "&password="
						+ URLEncoder.encode(password)
						+ "&rel=" + URLEncoder.encode(rel), "UTF-8");
		}
		else
		{
			return new StringEntity("username=" + URLEncoder.encode(username) + "&password="
						+ URLEncoder.encode(password), "UTF-8");
		}
	}

	@Override
	public UserAuthentication processReply() throws ParserConfigurationException, SAXException, IOException
	{
		// The stream is read to the end by the parser before it is closed.
		UserAuthentication result = XMLParser.parseUserAuthenticationSuccess(getResultStream());
		getResultStream().close();
		return result;
	}

	@Override
	public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
	{
		// Each error handler returns false after setting errorCode and errorString.
		errorCode = ApiErrorCode.SecurityError;
		errorString = NetworkConfig.getAppContext().getString(R.string.LoginFailure);
		return false;
	}

	public boolean onHTTP403(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
	{
		errorCode = ApiErrorCode.SecurityError;
		errorString = NetworkConfig.getAppContext().getString(R.string.LoginFailure);
		return false;
	}

	public boolean onHTTP500(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
	{
		// A server failure keeps the login-failure text but reports ServerSideError instead of
		// SecurityError.
		errorCode = ApiErrorCode.ServerSideError;
		errorString = NetworkConfig.getAppContext().getString(R.string.LoginFailure);
		return false;
	}
	
	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public String getRel()
	{
		return rel;
	}
}
