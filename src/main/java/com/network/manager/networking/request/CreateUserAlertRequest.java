/*
 * Creates a saved-search alert by POSTing XML to the alerts endpoint and parses the created Alert
 * from the reply. The constructor stores the alert and sets the URL. The base class then gathers
 * headers, the body from generateXMLContent, and the result from processReply. A 201 reply saves
 * credentials, and a 401 reply marks a session timeout.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.alerts.Alert;
import com.network.manager.networking.model.alerts.AlertDestination;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HTTP;
import org.xml.sax.SAXException;

public class CreateUserAlertRequest extends ClassifiedsApi<Alert> {
	
	/**
	 * The field is public and is read only when the body is generated, so changes made after
	 * construction but before sending are included.
	 */
	public Alert alert;
	
	public CreateUserAlertRequest(Alert alert) {
		super();
		
		init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
		this.alert = alert;
		this.url = this.url + "alerts";
	}
	
	@Override
	public void addHttpHeaders(HttpRequestBase hrb) throws Exception {
		super.addHttpHeaders(hrb);
		hrb.setHeader("X-ECG-Authorization-User", this.getUserLoginCredentials());
	}
	
	@Override
	public HttpEntity getMessageContent() throws Exception {
		return new StringEntity(generateXMLContent(), HTTP.UTF_8);
	}
	
	public boolean onHTTP201(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream){
		return saveUserCredentials(data);
	}
	
	@Override
	public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream){
		setSessionTimeoutError();
		return false;
	}
	

	@Override
	public Alert processReply() throws ParserConfigurationException, SAXException, IOException{
		// This local shadows the field, so the method returns the alert parsed from the server's
		// reply, not the one that was sent.
		Alert alert = XMLParser.parseAlert(this.getResultStream());
		this.getResultStream().close();
		return alert;
	}
	

	private String generateXMLContent(){
		StringBuilder strBuilder = commonXMLAttributes("ad:alert", null);
		
		// Alert, destination and status types are written using their toString values.
		strBuilder.append("<ad:alert-type><ad:value>").append(alert.alertType.toString()).append("</ad:value></ad:alert-type>");
		appendTag(strBuilder, "ad:search-description", alert.description, true);
		// The search url is HTML-escaped because it sits inside an attribute, so "a&b" becomes
		// "a&amp;b".
		strBuilder.append("<ad:search-link rel=\"saved-search\" href=\"").append(StringEscapeUtils.escapeHtml(alert.url)).append("\"/><ad:alert-destinations>");
		
		// destinations must be non-null; an empty list yields an empty alert-destinations element,
		// and each destination adds its type, status, frequency and address.
		for(AlertDestination destination : alert.destinations){
			strBuilder.append("<ad:alert-destination><ad:destination-type><ad:value>").append(destination.destinationType.toString()).append("</ad:value></ad:destination-type>");
			strBuilder.append("<ad:status><ad:value>").append(destination.statusType.toString()).append("</ad:value></ad:status>");
			appendTag(strBuilder, "ad:alert-frequency", destination.frequency, false);
			// The destination address is element text, so it is XML-escaped; for example, "a<b"
			// becomes "a&lt;b".
			strBuilder.append("<ad:destination>").append(StringEscapeUtils.escapeXml(destination.destination)).append("</ad:destination></ad:alert-destination>");
		}
		
		strBuilder.append("</ad:alert-destinations></ad:alert>");
		return strBuilder.toString();
	}
	
}
