/*
 * Posts a reply to an ad as an XML body and returns a bare Object once the call succeeds. The
 * constructor stores the sender's email, message, user name and ad id. It then calls initRequest,
 * which sets the method and URL and can add a copy-me flag. The overrides supply ClassifiedsApi
 * with the XML headers, the body and reply handling that only closes the stream. The onHTTP
 * handlers for 400, 401, 403 and 404 record SecurityError with a string naming the status, and 201
 * is handled like 200.
 */
package com.network.manager.networking.request;

import android.text.TextUtils;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class SendEmailRequest extends ClassifiedsApi<Object> {
    private String adId;
    private String email;
    private String message;
    private String userName;
    private boolean sendCopy;

    /**
     * The fields must be set before initRequest, because initRequest reads sendCopy to build the
     * URL.
     */
    public SendEmailRequest(String email, String message, String adId, String userName, boolean sendCopy) {
        this.email = email;
        this.message = message;
        this.adId = adId;
        this.userName = userName;
        this.sendCopy = sendCopy;
        initRequest();
    }

    /**
     * copyMe is appended to the URL string directly rather than through httpURLParameters, giving
     * for example ".../replies/reply-to-ad?copyMe=true".
     */
    private void initRequest() {
        super.init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
        this.url += "replies/reply-to-ad";

        if (sendCopy) {
            url = url + "?copyMe=true";
        }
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
        StringBuilder sb = new StringBuilder();

        sb.append("<reply:reply-to-ad xmlns:types=\"http://www.ebayclassifiedsgroup.com/schema/types/v1\" ");
        sb.append("xmlns:cat=\"http://www.ebayclassifiedsgroup.com/schema/category/v1\" ");
        sb.append("xmlns:loc=\"http://www.ebayclassifiedsgroup.com/schema/location/v1\" ");
        sb.append("xmlns:ad=\"http://www.ebayclassifiedsgroup.com/schema/ad/v1\" ");
        sb.append("xmlns:feat=\"http://www.ebayclassifiedsgroup.com/schema/feature/v1\" ");
        sb.append("xmlns:attr=\"http://www.ebayclassifiedsgroup.com/schema/attribute/v1\" ");
        sb.append("xmlns:pic=\"http://www.ebayclassifiedsgroup.com/schema/picture/v1\" ");
        sb.append("xmlns:vid=\"http://www.ebayclassifiedsgroup.com/schema/video/v1\" ");
        sb.append("xmlns:user=\"http://www.ebayclassifiedsgroup.com/schema/user/v1\" ");
        sb.append("xmlns:rate=\"http://www.ebayclassifiedsgroup.com/schema/rate/v1\" ");
        sb.append("xmlns:reply=\"http://www.ebayclassifiedsgroup.com/schema/reply/v1\" ");
        sb.append("xmlns:feed=\"http://www.ebayclassifiedsgroup.com/schema/feed/v1\" ");
        sb.append("xmlns:payment=\"http://www.ebayclassifiedsgroup.com/schema/payment/v1\" ");
        sb.append("xmlns:order=\"http://www.ebayclassifiedsgroup.com/schema/order/v1\" ");
        sb.append("xmlns:notif=\"http://www.ebayclassifiedsgroup.com/schema/notifications/v1\" ");
        sb.append("xmlns:counter=\"http://www.ebayclassifiedsgroup.com/schema/counter/v1\" ");
        sb.append("xmlns:flag=\"http://www.ebayclassifiedsgroup.com/schema/flag/v1\" xmlns:sug=\"http://www.ebayclassifiedsgroup.com/schema/suggestion/v1\" ");
        sb.append("locale=\"en_CA\" version=\"1.18\">\n");
        sb.append("<reply:ad-id>" + adId + "</reply:ad-id>\n");
        sb.append(TextUtils.isEmpty(userName) ? "" : "<reply:username>" + escapeXml(userName) + "</reply:username>\n");
        sb.append("<reply:reply-from-email>" + escapeXml(email) + "</reply:reply-from-email>\n");
        sb.append("<reply:reply-message>" + escapeXml(message) + "</reply:reply-message>\n");
        sb.append("</reply:reply-to-ad>");

        // The body is encoded as UTF-8, the XML default when no declaration is given.
        return new StringEntity(sb.toString(), "UTF-8");
    }

    @Override
    public Object processReply() throws ParserConfigurationException, SAXException, IOException {
        // The reply body is not read, only closed. A new Object stands for success.
        InputStream is = getResultStream();
        is.close();
        return new Object();
    }

    /**
     * Records SecurityError with a string naming the status and returns false; the 401, 403 and
     * 404 handlers below follow the same pattern.
     */
    public boolean onHTTP400(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
        errorCode = ApiErrorCode.SecurityError;
        errorString = "onHTTP400";
        return false;
    }

    @Override
    public boolean onHTTP401(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
        errorCode = ApiErrorCode.SecurityError;
        errorString = "onHTTP401";
        return false;
    }

    public boolean onHTTP403(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
        errorCode = ApiErrorCode.SecurityError;
        errorString = "onHTTP403";
        return false;
    }

    public boolean onHTTP404(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
        errorCode = ApiErrorCode.SecurityError;
        errorString = "onHTTP404";
        return false;
    }

    /**
     * A 201 Created reply goes to the same handling as 200.
     */
    public boolean onHTTP201(AbstractHttpClient client,
                                HttpResponse response, InputStream responseStream) {
        return super.onHTTP200(client, response, responseStream);
    }
}
