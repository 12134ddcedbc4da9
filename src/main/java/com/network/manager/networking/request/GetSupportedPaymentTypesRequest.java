/*
 * Requests the payment methods the server supports, optionally filtered by location and category,
 * and parses the XML reply into PaymentMethodBase objects. It is set up with initSecure rather
 * than init and sends the user credentials header.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.purchases.PaymentMethodBase;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.methods.HttpRequestBase;
import org.xml.sax.SAXException;

public class GetSupportedPaymentTypesRequest extends ClassifiedsApi<ArrayList<PaymentMethodBase>>{

	private String locationId, categoryId;

	/**
	 * @param locationId the location id, sent only when a category id is given too
	 * @param categoryId the category id, sent only when a location id is given too
	 */
	public GetSupportedPaymentTypesRequest(String locationId, String categoryId){
		super();

		// The path and parameters are added after initSecure, and the stored ids are read back
		// only through the getters.
		initSecure("GET", ClassifiedsApiConstants.getInstance().apiVersion); //$NON-NLS-1$
		this.locationId = locationId;
		this.categoryId = categoryId;
		url += "payments/supports";

		// If only one id is given, neither is sent, so the request behaves like the no-argument
		// form.
		if (locationId != null && categoryId != null) {
			httpURLParameters.put("locationId", locationId); //$NON-NLS-1$
			httpURLParameters.put("categoryId", categoryId); //$NON-NLS-1$
		}
	}
	
	/**
	 * Requests payment types with no location or category filter.
	 */
	public GetSupportedPaymentTypesRequest(){
		this(null, null);
	}
	
	public String getLocationId() {
		return locationId;
	}
	
	public String getCategoryId() {
		return categoryId;
	}
	
	public void addHttpHeaders(HttpRequestBase httpRequestBase) throws Exception {
		super.addHttpHeaders(httpRequestBase);
		// Sends the logged-in user's credentials with this request.
		httpRequestBase.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
	}
	
	@Override
	public ArrayList<PaymentMethodBase> processReply() throws ParserConfigurationException, SAXException, IOException {
		// The stream is closed only after parsing has consumed it.
		ArrayList<PaymentMethodBase> result = XMLParser.parsePaymentMethods(getResultStream());
		getResultStream().close();
		
		return result;
	}
}
