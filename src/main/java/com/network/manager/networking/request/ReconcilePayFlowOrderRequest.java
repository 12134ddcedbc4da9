/*
 * Sends the outcome of a PayFlow transaction to the payments/reconcile endpoint as an XML POST set
 * up through initSecure, and reads back the resulting Order. The constructor stores the card
 * method, the PayFlow result and the order id; getMessageContent serialises them through
 * generateXMLContent; processReply parses either an error body or a purchase order depending on
 * the HTTP status. The parsed order is kept in capiOrder, so getOrder returns null until
 * processReply has run.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.purchases.CreditCardPaymentMethod;
import com.network.manager.networking.model.purchases.Order;
import com.network.manager.networking.model.purchases.PayFlowOrder;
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

public class ReconcilePayFlowOrderRequest extends ClassifiedsApi<Order> {

    private PayFlowOrder payFlowOrder;
    /**
     * Set only by processReply; holds either the parsed purchase order or the parsed error
     * response.
     */
    private Order capiOrder;
    private CreditCardPaymentMethod cardMethod;
    /**
     * Written into the order-id attribute of the payment-request element.
     */
    private String capiOrderId;


    public ReconcilePayFlowOrderRequest(CreditCardPaymentMethod creditCardPaymentMethod, PayFlowOrder payFlowOrder, String capiOrderId) {
        this.payFlowOrder = payFlowOrder;
        this.cardMethod = creditCardPaymentMethod;
        this.capiOrderId = capiOrderId;
        this.initSecure("POST", ClassifiedsApiConstants.getInstance().apiVersion);
        this.url += "payments/reconcile";
    }

    public PayFlowOrder getPayFlowOrder() {
        return payFlowOrder;
    }

    public Order getOrder(){
        return capiOrder;
    }


    @Override
    public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
        super.addHttpHeaders(httpRequest);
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
        // A 400 reply is parsed with the PayFlow error parser; every other status goes to the
        // purchase order parser.
        if(httpStatus==400){
            capiOrder = XMLParser.parsePayFlowErrorResponse(getResultStream());
        } else {
            capiOrder = XMLParser.parsePurchaseOrder(getResultStream());
        }
        getResultStream().close();

        return capiOrder;
    }

    @Override
    public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream is) {
        setSessionTimeoutError();
        return false;
    }

    /**
     * Returns false on a 400 with no further handling here; processReply treats status 400
     * separately.
     */
    public boolean onHTTP400(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream is) {
        return false;
    }


    private String generateXMLContent() {
        StringBuilder postData = new StringBuilder();

        postData.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");

        // With no PayFlow order the body is only the XML declaration. Otherwise cardMethod is
        // dereferenced, so it must be non-null whenever payFlowOrder is.
        if(payFlowOrder != null){
            postData.append("<payment-request xmlns=\"http://www.marketplace.example/schema/payment/v1\" " +
                    "order-id=\"")
            .append(this.capiOrderId)
            .append("\">")
            .append("<payment-method id=\"")
            .append(cardMethod.getId())
            .append("\" type=\"")
            .append(cardMethod.getType())
            .append("\" name=\"")
            .append(cardMethod.getName())
            .append("\">")
            .append("<payflow-response><result>").append(payFlowOrder.getResult()).append("</result>");

            // pnref and ppref are written only when present, while result, ponum and redirect-url
            // are always written, as the text null when their values are null.
            if(payFlowOrder.getPnRef() != null) {
                postData.append("<pnref>").append(payFlowOrder.getPnRef()).append("</pnref>");
            }

            if(payFlowOrder.getPpRef() != null) {
                postData.append("<ppref>").append(payFlowOrder.getPpRef()).append("</ppref>");
            }

            postData.append("<ponum>").append(payFlowOrder.getPoNum()).append("</ponum>");


            // add last 4 digits tag
            if(payFlowOrder.getAcctNumber()!=null) {
                postData.append("<last-four-card-digits>").append(payFlowOrder.getAcctNumber())
                        .append("</last-four-card-digits>");
            }

            // The save-credit-card element appears only when the card is to be saved; there is no
            // false form.
            if(payFlowOrder.isSavedCard()){
                postData.append("<save-credit-card>").append("true").append("</save-credit-card>");
            }

            postData.append("<redirect-url>").append(payFlowOrder.getRedirectUrl())
                    .append("</redirect-url></payflow-response></payment-method></payment-request>");
        }
        return postData.toString();
    }
}
