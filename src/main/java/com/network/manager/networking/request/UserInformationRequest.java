/*
 * Fetches a user's profile with a GET to users/<id>/profile over initSecure and parses the XML
 * reply into a UserProfile. addHttpHeaders adds the user credential header only when NetworkConfig
 * holds a UserAuthentication, so profiles can also be requested without login. Replies 400, 401,
 * 403 and 404 all set SecurityError with the literal text "Error" and return false.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.UserAuthentication;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

/**
 * <p />
 * API name: UserInformationRequest <br />
 */
public class UserInformationRequest extends ClassifiedsApi<UserProfile>
{
  public UserInformationRequest(String userId)
  {
    initSecure("GET", ClassifiedsApiConstants.getInstance().apiVersion);
    // The user id is inserted as given, without URL encoding.
    url += "users/" + userId + "/profile";
  }

  @Override
  public void addHttpHeaders(HttpRequestBase request) throws Exception
  {
    super.addHttpHeaders(request);

    request.setHeader("Content-Type", "application/xml");

    // The value is used only for its null check; the header value comes from
    // getUserLoginCredentials.
    UserAuthentication authData = NetworkConfig.getInstance().getUserAuthentication();

    // The user credentials are only sent when a user is logged in.
    if (authData != null)
    {
      request.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
    }
  }

  @Override
  public UserProfile processReply() throws ParserConfigurationException, SAXException, IOException
  {
    // The stream is parsed fully before it is closed.
    UserProfile result = XMLParser.parseUserInformationRequest(getResultStream());
    getResultStream().close();
    return result;
  }

  /**
   * A missing profile (404) and a bad request (400) are reported with the same code as an
   * authorization failure.
   */
  public boolean onHTTP400(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
  {
    errorCode = ApiErrorCode.SecurityError;
    errorString = "Error";
    return false;
  }

  @Override
  public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
  {
    errorCode = ApiErrorCode.SecurityError;
    errorString = "Error";
    return false;
  }

  public boolean onHTTP403(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
  {
    errorCode = ApiErrorCode.SecurityError;
    errorString = "Error";
    return false;
  }

  public boolean onHTTP404(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
  {
    errorCode = ApiErrorCode.SecurityError;
    errorString = "Error";
    return false;
  }

}
