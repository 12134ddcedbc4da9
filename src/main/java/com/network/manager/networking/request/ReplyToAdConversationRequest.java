/*
 * Posts a reply within an ad conversation as XML to replies/reply-to-ad-conversation and returns
 * the string parsed from the response. Either fixed fields or a template map supply the body:
 * getMessageContent starts from commonXMLAttributes, appends the field elements and then a reply
 * direction, and closes the root element. A 201 response passes the response to
 * saveUserCredentials and returns its result.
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

public class ReplyToAdConversationRequest extends ClassifiedsApi<String> {
    private String adId;
    private String emailAddress;
    private String name;
    private String messageBody;
    private boolean isBuyer;

    /**
     * When set, its entries take the place of the fixed email, name and message fields in the
     * body.
     */
    private Hashtable<String, ReplyMetadata> template;

    public ReplyToAdConversationRequest(String adId, String emailAddress, String name,
                                        String messageBody, boolean isBuyer) {
        init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
        this.url += "replies/reply-to-ad-conversation";
        this.adId = adId;
        this.emailAddress = emailAddress;
        this.name = name;
        this.messageBody = messageBody;
        this.isBuyer = isBuyer;
    }

    /**
     * Leaves isBuyer false, so a template-based reply is always sent with direction TO_BUYER.
     */
    public ReplyToAdConversationRequest(String adID, Hashtable<String, ReplyMetadata> template) {
        init("POST", ClassifiedsApiConstants.getInstance().apiVersion);

        this.url += "replies/reply-to-ad-conversation";
        this.adId = adID;

        this.template = template;
    }

    public ReplyToAdConversationRequest(String adID, String emailAddress, String name, String messageBody){
        // Treats the sender as the buyer, so the direction becomes TO_OWNER.
        this(adID, emailAddress, name, messageBody, true);
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);

        httpRequest.setHeader("Content-Type", "application/xml");
    }

    @Override
    public HttpEntity getMessageContent() throws Exception {
        StringBuilder postData = commonXMLAttributes("reply:reply-to-ad-conversation", adId);

        if(template!=null){
            // Each key becomes an element named reply:<key> holding the entry's stringValue;
            // Hashtable iteration does not follow insertion order, so the element order is not
            // fixed.
            for(String key : template.keySet()){
                appendTag(postData, "reply:" + key, template.get(key).stringValue, true);
            }
        } else {
            appendTag(postData, "reply:ad-id", adId, false);
            // The username element is left out when no name is given; email and message are always
            // written.
            if (name != null) {
                appendTag(postData, "reply:reply-username", name, true);
            }
            appendTag(postData, "reply:reply-email", emailAddress, true);
            appendTag(postData, "reply:reply-message", messageBody, true);
        }

        // The direction is written in both modes, after the field elements and before the closing
        // tag.
        postData.append("<reply:reply-direction><types:value>");
        if(isBuyer) {
            postData.append("TO_OWNER");
        } else {
            postData.append("TO_BUYER");
        }
        postData.append("</types:value></reply:reply-direction>");

        // Closes the reply:reply-to-ad-conversation element, the same name passed to
        // commonXMLAttributes.
        postData.append("</reply:reply-to-ad-conversation>");

        return new StringEntity(postData.toString(), "UTF-8");
    }

    public boolean onHTTP201(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream errorInputStream) {
        return saveUserCredentials(httpResponse);
    }


    @Override
    public String processReply() throws ParserConfigurationException, SAXException, IOException {
        String reply = XMLParser.parsePostAdErrorResponse(getResultStream());
        getResultStream().close();

        return reply;
    }

}
