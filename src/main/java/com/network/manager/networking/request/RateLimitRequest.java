/*
 * Asks the server to evaluate a rate-limit event by POSTing an XML evaluation request to the tns
 * endpoint. The body carries the event id, the device's active network address, the machine id and
 * the ad id. processReply parses the XML reply into RateLimitInfo. The event value itself is not
 * sent; it is held only for getEvent.
 */
package com.network.manager.networking.request;

import android.text.TextUtils;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkUtils;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.RateLimitInfo;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.xml.sax.SAXException;

public class RateLimitRequest extends ClassifiedsApi<RateLimitInfo> {

    /**
     * Not part of the request body; it is returned by getEvent alongside the reply.
     */
    private RateLimitInfo.RateLimitEvent event;
    private String eventId;
    private String machineId;
    private String adId;

    public RateLimitRequest(String eventId, RateLimitInfo.RateLimitEvent event, String machineId, String adId) {
        init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
        this.eventId = eventId;
        this.event = event;
        this.machineId = machineId;
        this.adId = adId;
        // Appended after init has set the versioned base URL.
        url += "tns";
    }
    
    public RateLimitInfo.RateLimitEvent getEvent() {
        return this.event;
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);
        // Declares the XML body type so the server parses the evaluation request.
        httpRequest.setHeader("Content-Type", "application/xml");
    }

    @Override
    public HttpEntity getMessageContent() throws Exception {
        // The entity is encoded as UTF-8, which matches the encoding named in the XML declaration.
        return new StringEntity(generateXmlContent(), "UTF-8");
    }

    /**
     * Generates xml string which contains content of the POST message.
     * It carries user entities of type ip and mid.
     * @return xml string.
     */
    private String generateXmlContent() {
        // The ids are escaped but the network address is inserted as returned; a null id passes
        // through xmlEscape, and concatenation writes it as the text "null".
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
                "<echelon:evaluation-request xmlns:echelon=\"http://schemas.example/schema/echelon/v1\">" +
                "<echelon:event>" + xmlEscape(eventId) + "</echelon:event>" +
                "<echelon:user-entity type=\"ip\">" + NetworkUtils.getActiveNetworkAddress(true) +
                "</echelon:user-entity>" +
                "<echelon:user-entity type=\"mid\">" + xmlEscape(machineId) + "</echelon:user-entity>" +
                "<echelon:item-entity type=\"ad\">" + xmlEscape(adId) + "</echelon:item-entity>" +
                "</echelon:evaluation-request>";
    }

    // Escapes XML special characters; null is passed through unchanged.
    private static String xmlEscape(String value) {
        // Escapes <, >, &, ' and " as entities, e.g. "a&b" becomes "a&amp;b".
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    @Override
    public RateLimitInfo processReply() throws ParserConfigurationException, SAXException, IOException {
        // The XML reply is parsed before the stream is closed, so the stream is consumed first.
        RateLimitInfo rateLimitInfo = XMLParser.parseRateLimitInfo(getResultStream());
        getResultStream().close();
        return rateLimitInfo;
    }
}
