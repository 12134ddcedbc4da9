/*
 * Confirms features bought for an ad by POSTing an XML feature-confirmation to that ad's feature
 * endpoint. The constructor stores the ad, order, payment method and feature list, then builds the
 * URL from the ad's id. When the request is sent, addHttpHeaders adds the credentials and the XML
 * content type, getMessageContent serializes the booked features plus the payment authorization,
 * and processReply closes the reply without reading it. A 401 reply sets a session-timeout error
 * and returns false.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.purchases.Order;
import com.network.manager.networking.model.purchases.PaymentMethodBase;
import com.network.manager.networking.model.purchases.PurchasableFeature;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HTTP;
import org.xml.sax.SAXException;

public class ApplyPurchasedFeaturesRequest extends ClassifiedsApi<Void> {

	// PRIVATE VARIABLES
	private Ad ad;
	private Order order;
	private PaymentMethodBase paymentMethod;
	private ArrayList<PurchasableFeature> purchasableFeatures;

	// CONSTRUCTOR
	public ApplyPurchasedFeaturesRequest(Ad ad, Order order, PaymentMethodBase paymentMethod, ArrayList<PurchasableFeature> purchasableFeatures) {
		this.ad = ad;
		this.order = order;
		this.purchasableFeatures = purchasableFeatures;
		this.paymentMethod = paymentMethod;
		
		// This runs after the fields are assigned because the URL reads this.ad; called earlier,
		// it would hit a null ad.
		init(order);

	}

	private void init(Order order) {
		// The inherited two-argument init sets the method and base url, which the next line then
		// extends with the ad's id.
		init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
		this.url = this.url + "features/ad/" + this.ad.getId();
	}

	// SUPERCLASS OVERRIDES
	@Override
	public void addHttpHeaders(HttpRequestBase hrb) throws Exception {
		super.addHttpHeaders(hrb);
		hrb.setHeader("X-ECG-Authorization-User", this.getUserLoginCredentials());
		hrb.setHeader("Content-Type", "application/xml");
	}

	@Override
	public Void processReply() throws ParserConfigurationException, SAXException, IOException {
		getResultStream().close();
		return null;
	}

	@Override
	public HttpEntity getMessageContent() throws Exception {
		return new StringEntity(generateXMLContent(), HTTP.UTF_8);
	}
	
	@Override
	public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		setSessionTimeoutError();
		return false;
	}

	private String generateXMLContent() {
		StringBuilder strBuilder = ClassifiedsApi.commonXMLAttributes("feat:feature-confirmation", null);
		// The features-booked block is written only for a non-empty list; with a null or empty
		// list the body holds only the payment authorization.
		if (this.purchasableFeatures != null && this.purchasableFeatures.size() > 0) {
			strBuilder.append("<feat:features-booked>");
			for (PurchasableFeature purchasableFeature : this.purchasableFeatures) {
				strBuilder.append("<feat:feature-booked group=\"").append(purchasableFeature.getFeatureGroup()).append("\" name=\"").append(purchasableFeature.getName()).append("\">").append("<feat:option>");
				// Duration is written only when both duration and unit are present, and price only
				// when both currency and amount are. A feature with a duration and unit but no
				// amount therefore gets an option holding just the feature-duration.
				if (purchasableFeature.getDuration() != null && purchasableFeature.getDurationUnit() != null) {
					strBuilder.append("<feat:feature-duration>").append("<types:value>").append(purchasableFeature.getDuration()).append("</types:value>").append("<types:period><types:value>").append(purchasableFeature.getDurationUnit()).append("</types:value></types:period>").append("</feat:feature-duration>");
				}
				if (purchasableFeature.getCurrencyCode() != null && purchasableFeature.getAmount() != null) {
					strBuilder.append("<feat:feature-price>").append("<currency-iso-code>").append("<types:value>").append(purchasableFeature.getCurrencyCode()).append("</types:value>").append("</currency-iso-code>").append("<amount>").append(purchasableFeature.getAmount()).append("</amount>").append("</feat:feature-price>");
				}
				strBuilder.append("</feat:option>").append("</feat:feature-booked>");
			}
			strBuilder.append("</feat:features-booked>");
		}
		// The payment authorization is always appended and closes the root element, so order and
		// paymentMethod must be non-null; payment-id is the order id and payment-provider is the
		// payment method's type.
		strBuilder.append("<feat:payment-authorization payment-id=\"").append(this.order.getId()).append("\" payment-provider=\"").append(this.paymentMethod.getType()).append("\"/>").append("</feat:feature-confirmation>");
		return strBuilder.toString();
	}
	
}
