/*
 * Places a purchase order for ad features. It posts an XML order-request with the user's
 * authorization header and parses the reply into an Order. The body lists each PurchasableFeature
 * and then the payment method's own XML, which receives the optional redirect URL. processReply
 * keeps the parsed Order in a field, so getOrder returns null until a reply has been processed.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.purchases.Order;
import com.network.manager.networking.model.purchases.PaymentMethodBase;
import com.network.manager.networking.model.purchases.PurchasableFeature;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class SubmitFeatureOrderRequest<T extends PaymentMethodBase> extends ClassifiedsApi<Order> {
    private ArrayList<PurchasableFeature> features;
    private T method;
    private Order order;
    private String redirectURL;

    public SubmitFeatureOrderRequest(ArrayList<PurchasableFeature> features, T method) {
        this(features, method, null);
    }

    /**
     * redirectURL stays null unless one is given, and it is passed to the payment method's getXML
     * either way.
     */
    public SubmitFeatureOrderRequest(ArrayList<PurchasableFeature> features, T method, String redirectURL) {
        this.initSecure("POST", ClassifiedsApiConstants.getInstance().apiVersion);
        this.url += "orders";
        this.features = features;
        this.method = method;

        if (redirectURL != null) {
            this.redirectURL = redirectURL;
        }
    }

    public ArrayList<PurchasableFeature> getFeatures() {
        return features;
    }

    public T getMethod() {
        return method;
    }

    public Order getOrder() {
        return order;
    }

    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);
        // Adds the logged-in user's credentials from getUserLoginCredentials to the base headers.
        httpRequest.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
        httpRequest.setHeader("Content-Type", "application/xml");
    }

    @Override
    public HttpEntity getMessageContent() throws Exception {
        StringEntity entity = new StringEntity(generateXMLContent(), "UTF-8");
        return entity;
    }

    @Override
    public Order processReply() throws ParserConfigurationException, SAXException, IOException {
        order = XMLParser.parsePurchaseOrder(getResultStream());
        getResultStream().close();
        return order;
    }

    /**
     * A 401 is reported as a session timeout instead of a generic error, and the handler returns
     * false.
     */
    @Override
    public boolean onHTTP401(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
        setSessionTimeoutError();
        return false;
    }

    /**
     * The builder from commonXMLAttributes starts the order-request element, which is why this
     * method appends the closing tag. The order-items wrapper is written only when there is at
     * least one feature, so a null or empty list gives a body with only the payment section. A
     * null method throws NullPointerException at getXML.
     */
    private String generateXMLContent() {
        final StringBuilder content = ClassifiedsApi.commonXMLAttributes("order:order-request", null);

        //order items
        if (features != null && features.size() > 0) {
            content.append("<order:order-items>");
            for (PurchasableFeature feature : features) {
                content.append(feature.getXML());
            }

            content.append("</order:order-items>");
        }

        //payment type
        content.append(method.getXML(redirectURL));
        content.append("</order:order-request>");
        return content.toString();
    }
}
