/*
 * Registers a new account by posting an XML user-registration document and parses the reply into a
 * UserSignUp. The constructor keeps the email and rel as given and stores the password already
 * escaped. getMessageContent places all three in the body. The handlers for 400, 401, 403 and 404
 * share one path. It sets a localized login-failure message and switches to the already-created
 * message when the server's error text mentions an existing registration.
 */
package com.network.manager.networking.request;

import android.text.TextUtils;

import com.network.manager.R;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.UserSignUp;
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

public class SignUpRequest extends ClassifiedsApi<UserSignUp> {
    /**
     * Matched as a substring of the API error message to detect a duplicate account.
     */
    private final static String ALREADY_REGISTERED = "already registered";

    private String email;
    private String password;
    private String rel;

    public SignUpRequest(String email, String password, String rel) {
        super.initSecure("POST", ClassifiedsApiConstants.getInstance().apiVersion);

        this.email = email;
        // The password is escaped here, once, so both the body and getPassword() carry the escaped
        // form. For example, "a&b" is stored as "a&amp;b". Escaping it again would give
        // "a&amp;amp;b".
        this.password = TextUtils.htmlEncode(password);
        this.rel = rel;

        this.url += "users";
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);
        httpRequest.setHeader("Content-Type", "application/xml"); // default enc.
    }

    // escapes user text for the XML body; null stays null
    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    @Override
    public HttpEntity getMessageContent() throws Exception {
        final StringEntity stringEntity = new StringEntity(
                "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                        + "\n"
                        + "<user:user-registration\n"
                        + "\n"
                        + "xmlns:user=\"http://www.ebayclassifiedsgroup.com/schema/user/v1\" locale=\"en_CA\"\n"
                        + "\n"
                        + "version=\"1.16\">\n"
                        + "\n"
                        + " <user:email>" + escapeXml(email)
                        + "</user:email>\n"
                        + "\n"
                        + " <user:password>" + password
                        + "</user:password>\n"
                        + "\n"
                        + " <user:rel>" + escapeXml(rel)
                        + "</user:rel>\n"
                        + "\n"
                        + "</user:user-registration>", "UTF-8");
        return stringEntity;
    }

    @Override
    public UserSignUp processReply() throws ParserConfigurationException, SAXException, IOException {
        UserSignUp result = XMLParser.parseUserSignUpSuccess(getResultStream());
        getResultStream().close();
        return result;
    }

    /**
     * Starts with the generic failure text and reads the response only when a stream exists. A
     * null message from getApiErrorMessage keeps the generic text. The method returns false in
     * every case.
     */
    public boolean onHTTP400(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
        errorCode = ApiErrorCode.SecurityError;
        errorString = NetworkConfig.getAppContext().getString(R.string.LoginFailure);
        if (responseStream != null) {
            String errorMessage = getApiErrorMessage(responseStream);
            if (errorMessage != null && errorMessage.contains(ALREADY_REGISTERED)) {
                errorString = NetworkConfig.getAppContext().getString(R.string.LoginFailureAlreadyCreated);
            }
        }
        return false;
    }

    /**
     * 401, 403 and 404 reuse the 400 logic, so all four report SecurityError with the same
     * messages.
     */
    @Override
    public boolean onHTTP401(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
        return onHTTP400(client, response, responseStream);
    }

    public boolean onHTTP403(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
        return onHTTP400(client, response, responseStream);
    }

    public boolean onHTTP404(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
        return onHTTP400(client, response, responseStream);
    }

    public String getEmail() {
        return this.email;
    }

    /**
     * Callers receive the HTML-escaped form that went into the body, not the raw input.
     */
    public String getPassword() {
        return this.password;
    }
}
