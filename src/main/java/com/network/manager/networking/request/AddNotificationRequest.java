/*
 * Registers notification preferences for a device by POSTing an XML document to the notifications
 * endpoint, and parses the server's reply into a list of AppNotification. The constructor captures
 * the preferences, the device identifiers and the logged-in user's identifier. The base class then
 * calls addHttpHeaders for the XML and credential headers, getMessageContent for the body (built
 * by generateXMLContent), and processReply to parse the response.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.AppNotification;
import com.network.manager.networking.model.NotificationCategory;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.xml.sax.SAXException;

public class AddNotificationRequest extends ClassifiedsApi<ArrayList<AppNotification>> {
	
	// PRIVATE VARIABLES
	private List<NotificationData> notificationDataList;
	private String uid;
	private String deviceGcmRegistrationId;
	private String userId;
	
	// CONSTRUCTOR
	public AddNotificationRequest(List<NotificationData> notificationDataList, String uid, String deviceGcmRegistrationId) {
		init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
		this.notificationDataList = notificationDataList;
		this.uid = uid;
		this.deviceGcmRegistrationId = deviceGcmRegistrationId;
		// The value sent as user-id depends on whether the API supports user authentication: the
		// user id if it does, otherwise the username. It is fixed at construction, so a later
		// login change does not affect a request that is already built.
		if (ClassifiedsApiConstants.getInstance().supportsUserAuthenticationAPI) {
			this.userId = NetworkConfig.getInstance().getLoggedInUserId();
		}
		else {
			this.userId = NetworkConfig.getInstance().getLoggedInUsername();
		}
		this.url = this.url + "notifications";
	}
	
	// SUPERCLASS OVERRIDES
	@Override
	public void addHttpHeaders(HttpRequestBase hrb) throws Exception{
		super.addHttpHeaders(hrb);
		hrb.setHeader("Content-Type", "application/xml");
		hrb.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
	}
	
	@Override
	public HttpEntity getMessageContent() throws Exception{
		return new StringEntity(generateXMLContent(), HTTP.UTF_8);
	}

	@Override
	public ArrayList<AppNotification> processReply() throws ParserConfigurationException, SAXException, IOException{
		ArrayList<AppNotification> temp = XMLParser.parseNotificationsResponse(this.getResultStream());
		this.getResultStream().close();
		return temp;
	}
	
	// PUBLIC METHODS
	public String generateXMLContent() {
		// The root opened by commonXMLAttributes is closed by the literal "</notifications>" at
		// the end, so both names must change together; the deviceid and uuid tags come first, then
		// one notification element per list entry.
		StringBuilder strBuilder = commonXMLAttributes("notifications", null);
		
		appendTag(strBuilder, "deviceid", deviceGcmRegistrationId, true);
		appendTag(strBuilder, "uuid", uid, true);
		// A null list and null entries are skipped, leaving a body with only the deviceid and uuid
		// tags.
		if (notificationDataList != null) {
			for (NotificationData data : notificationDataList) {
				if (data != null) {
					strBuilder.append("<notification");
					// The id attribute is written only when set; for example, id "7" yields
					// <notification id='7'>.
					if (data.id != null) {
						strBuilder.append(" id='").append(data.id).append("'");
					}
					strBuilder.append(">");
					strBuilder.append("<notificationType>");
					// notificationMode and notificationFeature are dereferenced without a null
					// check, so every non-null entry needs both of them set.
					appendTag(strBuilder, "value", data.notificationMode.getValue(), true);
					strBuilder.append("</notificationType>");
					strBuilder.append("<notificationFeatureType>");
					appendTag(strBuilder, "value", data.notificationFeature.getValue(), true);
					strBuilder.append("</notificationFeatureType>");
					appendTag(strBuilder, "user-id", userId, false);
					strBuilder.append("</notification>");
				}
			}
		}
		strBuilder.append("</notifications>");
		return strBuilder.toString();
	}
	
	// INNER CLASS(ES)
	public static class NotificationData {
		
		public String id;
		public boolean enabled;
		public NotificationCategory.NotificationMode notificationMode;
		public NotificationCategory.NotificationFeature notificationFeature;
		
	}
}
