/*
 * Asks the server to start password recovery for an email address with a form-type POST over
 * initSecure, placing the address in the request path rather than in a body. A successful reply is
 * parsed with the same parser as a login reply, giving a UserAuthentication. Replies 401 and 403
 * become a SecurityError with the forgot-password failure text.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

/**
 * <p />
 * API name: User Forgot Password Request <br />
 */
public class UserForgotPasswordRequest extends ClassifiedsApi<UserAuthentication>
{
	private String	email;

	/**
	 * <p />
	 * This request sends a "forgot password" request to the server for a user account that claims
	 * to live at a particular email address.
	 * <p/>
	 * @param email
	 *            For example: user@example.com
	 */
	public UserForgotPasswordRequest(String email)
	{
		initSecure("POST", ClassifiedsApiConstants.getInstance().apiVersion);

		this.email = email;

		url += "users/" + URLEncoder.encode(email) + "/forgotpassword";
	}

	@Override
	public void addHttpHeaders(HttpRequestBase request) throws Exception
	{
		super.addHttpHeaders(request);

		// The Content-Type is form data, although this class does not override getMessageContent.
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
	}

	@Override
	public UserAuthentication processReply() throws ParserConfigurationException, SAXException, IOException
	{
		// The parser consumes the stream before it is closed.
		UserAuthentication result = XMLParser.parseUserAuthenticationSuccess(getResultStream());
		getResultStream().close();
		return result;
	}

	@Override
	public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
	{
		// The handlers for 401 and 403 both return false with the same code and text.
		errorCode = ApiErrorCode.SecurityError;
		errorString = NetworkConfig.getAppContext().getString(R.string.ForgotPasswordFailure);
		return false;
	}

	public boolean onHTTP403(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
	{
		errorCode = ApiErrorCode.SecurityError;
		errorString = NetworkConfig.getAppContext().getString(R.string.ForgotPasswordFailure);
		return false;
	}

	/**
	 * The getter is named for a username but returns the email address.
	 */
	public String getUsername()
	{
		return email;
	}
}
