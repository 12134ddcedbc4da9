/*
 * Posts a reply to an ad as XML to replies/reply-to-ad and returns the string parsed from the
 * response. The body comes either from fixed fields or from a template map: getMessageContent
 * starts from commonXMLAttributes, adds the field elements and closes the root element. A 201
 * response passes the response to saveUserCredentials. Asking for a copy changes both the URL and
 * the body.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.ReplyMetadata;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class ReplyToAdRequest extends ClassifiedsApi<String> {
    private String adId;
    private String emailAddress;
    private String name;
    private String messageBody;
    private boolean sendCopy;

    private Hashtable<String, ReplyMetadata> template;

    public ReplyToAdRequest(String adId, String emailAddress, String name, String messageBody,
                            boolean sendCopy){
        init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
        this.url += "replies/reply-to-ad";
        this.adId = adId;
        this.emailAddress = emailAddress;
        this.name = name;
        this.messageBody = messageBody;
        this.sendCopy = sendCopy;

        // A copy request appends copyMe=true to the URL here, and getMessageContent also adds a
        // reply-form copy-me element.
        if(sendCopy){
            this.url += "?copyMe=true";
        }
    }

    /**
     * Leaves sendCopy false, so template replies never add copyMe to the URL or to the body.
     */
    public ReplyToAdRequest(String adID, Hashtable<String, ReplyMetadata> template) {
        init("POST", ClassifiedsApiConstants.getInstance().apiVersion);

        this.url += "replies/reply-to-ad";
        this.adId = adID;

        this.template = template;
    }

    public ReplyToAdRequest(String adId, String emailAddress, String messageBody){
        // Passes no name, so the username element is skipped, and asks for no copy.
        this(adId, emailAddress, null, messageBody, false);
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);

        httpRequest.setHeader("Content-Type", "application/xml");
    }

    @Override
    public HttpEntity getMessageContent() throws Exception {
        StringBuilder postData = commonXMLAttributes("reply:reply-to-ad", adId);

        if(template!=null){
            // Each key becomes reply:<key> with the entry's stringValue, in Hashtable iteration
            // order rather than insertion order.
            for(String key : template.keySet()){
                appendTag(postData, "reply:" + key, template.get(key).stringValue, true);
            }
        } else {
            appendTag(postData, "reply:ad-id", adId, false);
            if (name != null) {
                appendTag(postData, "reply:username", name, true);
            }
            appendTag(postData, "reply:reply-from-email", emailAddress, true);
            appendTag(postData, "reply:reply-message", messageBody, true);
            // The copy-me flag is nested inside a reply-form element and is written only in field
            // mode.
            if(sendCopy) {
                postData.append("<reply:reply-form>");
                appendTag(postData, "reply:copy-me", "true", false);
                postData.append("</reply:reply-form>");
            }
        }

        postData.append("</reply:reply-to-ad>");

        return new StringEntity(postData.toString(), "UTF-8");
    }

    public boolean onHTTP201(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream errorInputStream) {
        return saveUserCredentials(httpResponse);
    }


    @Override
    public String processReply() throws ParserConfigurationException, SAXException, IOException {
        // The result stream is read with the post-ad error parser and closed before the string is
        // returned.
        String reply = XMLParser.parsePostAdErrorResponse(getResultStream());
        getResultStream().close();

        return reply;
    }

}
