/*
 * Abstract base that POSTs a user profile as a hand-built XML document over initSecure and parses
 * the reply into a Profile. The constructor HTML-encodes the text fields and stores everything
 * else as given. generateXMLContent then concatenates the fields into fixed element tags, and
 * getMessageContent sends the result as a UTF-8 body with the user credential header. Replies 200
 * and 201 are handled alike, and 400 and 401 both become a SecurityError with the create-profile
 * failure text.
 */
package com.network.manager.networking.request;

import android.text.TextUtils;

import com.network.manager.R;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Profile;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

/**
 * <p />
 * API name: Write Profile Request <br />
 */
public abstract class WriteProfileRequest extends ClassifiedsApi<Profile>
{
  /**
   * A null display name, nickname or description keeps this empty default, so its element is
   * written empty.
   */
  protected String displayName     = "";
  protected String nickName        = "";
  /**
   * The constructor never assigns phoneNumber or address, so they stay empty unless other code
   * sets them; they are written without HTML encoding.
   */
  protected String phoneNumber     = "";
  protected String email           = "";
  protected String address         = "";
  /**
   * The coordinates default to 0.0 and are written in Java's double format.
   */
  protected double longitude       = 0.0;
  protected double latitude        = 0.0;
  protected String description     = "";
  protected String userPhoto       = "";
  protected String idUser          = "";
  /**
   * Controls whether the optional marketing element is written; null or empty leaves it out.
   */
  protected String sendMarketingEmail = "";

  /**
   * Encoding happens once, here, so generateXMLContent must not encode these fields again or "&"
   * would become "&amp;amp;".
   */
  public WriteProfileRequest(String displayName, String nickName, String email, double longitude, double latitude,
              String description, String userPhoto, String idUser, String sendMarketingEmail)
  {
    // The display name, nickname, description, email and photo URL are HTML encoded before going
    // into the XML; "A & B" becomes "A &amp; B".
    if (displayName != null)
    {
      this.displayName = TextUtils.htmlEncode(displayName);
    }

    if (nickName != null)
    {
      this.nickName = TextUtils.htmlEncode(nickName);
    }

    // User id and marketing flag are stored as given. A null email or photo URL
    // is written into the XML as the text "null".
    this.email = (email != null) ? TextUtils.htmlEncode(email) : null;
    // Doubles need no escaping; 45.5 is written as 45.5 and a very small value such as 0.0001 as
    // 1.0E-4.
    this.longitude = longitude;
    this.latitude = latitude;

    if (description != null)
    {
      this.description = TextUtils.htmlEncode(description);
    }
    
    this.userPhoto = (userPhoto != null) ? TextUtils.htmlEncode(userPhoto) : null;
    // The user id is stored but not written into the XML body.
    this.idUser = idUser;
    this.sendMarketingEmail = sendMarketingEmail;

    initSecure("POST", ClassifiedsApiConstants.getInstance().apiVersion);
  }

  @Override
  public void addHttpHeaders(HttpRequestBase request) throws Exception
  {
    super.addHttpHeaders(request);

    // Every profile write carries the logged-in user's credentials.
    request.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
  }

  @Override
  public HttpEntity getMessageContent() throws Exception
  {
    return new StringEntity(generateXMLContent(), "UTF-8");
  }

  protected String generateXMLContent()
  {
    // Values are pasted between tags by string concatenation, so the XML stays well formed only
    // because the text fields were HTML-encoded in the constructor.
    String result = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n\n"
            + "<user:user-profile xmlns:types=\"http://www.ebayclassifiedsgroup.com/schema/types/v1\"\n\n"
            + "xmlns:pic=\"http://www.ebayclassifiedsgroup.com/schema/picture/v1\"\n\n"
            + "xmlns:user=\"http://www.ebayclassifiedsgroup.com/schema/user/v1\" locale=\"en_CA\"\n\n" + "version=\"1.16\">\n\n"
            + " <user:user-display-name>" + displayName + "</user:user-display-name>\n\n"
            + " <user:user-nickname>" + nickName + "</user:user-nickname>\n\n"
            + " <user:user-phone-number>" + phoneNumber + "</user:user-phone-number>\n\n"
            + " <user:user-email>" + email + "</user:user-email>\n\n"
            + " <user:user-address>\n\n"
            + " <types:full-address>" + address
            + "</types:full-address>\n\n"
            + " <types:longitude>" + longitude + "</types:longitude>\n\n"
            + " <types:latitude>" + latitude + "</types:latitude>\n\n"
            + " </user:user-address>\n\n"
            + " <user:user-tagline>" + description + "</user:user-tagline>\n\n"
            + " <user:user-photo-url>" + userPhoto + "</user:user-photo-url>\n\n";
    
    // For sendMarketingEmail "true" the element
    // <user:send-marketing-email>true</user:send-marketing-email> is added before the closing tag;
    // null or "" adds nothing.
    if(sendMarketingEmail != null && !sendMarketingEmail.equals(""))
    {
      result+= " <user:send-marketing-email>" + sendMarketingEmail + "</user:send-marketing-email>\n\n";
    }
            
            
    // The closing root tag must come last, after any optional element.
    result+= "</user:user-profile>";
            
    return result;
  }

  @Override
  public Profile processReply() throws ParserConfigurationException, SAXException, IOException
  {
    // The reply is parsed fully before the stream is closed.
    Profile profileResult = XMLParser.parseCreateProfileSuccess(getResultStream());
    getResultStream().close();
    return profileResult;
  }

  public boolean onHTTP201(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
  {
    // A 201 reply is handled like a 200 reply.
    return onHTTP200(httpClient, httpResponse, resultStream);
  }

  public boolean onHTTP400(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
  {
    // Delegating gives 400 the same error code and text as 401.
    return onHTTP401(httpClient, httpResponse, resultStream);
  }

  @Override
  public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
  {
    // Returning false after setting errorCode and errorString reports the failure with the
    // create-profile failure message.
    errorCode = ApiErrorCode.SecurityError;
    errorString = NetworkConfig.getAppContext().getString(R.string.CreateProfileFailure);
    return false;
  }
}
