/*
 * Submits a credit card payment for an order as a form-encoded POST to the configured PAYFLOW_URL.
 * The body pairs the order's invoice secure token and token id with the card number, expiry and
 * verification code. A save-card flag is added when saving is requested. The reply body is not
 * parsed: processReply builds a PayFlowOrder from the Location response header, and a 302 reply
 * saves user credentials from the response.
 */
package com.network.manager.networking.request;

import android.text.TextUtils;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.purchases.CreditCardPaymentMethod;
import com.network.manager.networking.model.purchases.Order;
import com.network.manager.networking.model.purchases.PayFlowOrder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;

public class PayFlowRequest extends ClassifiedsApi<PayFlowOrder> {

    private CreditCardPaymentMethod creditCard;
    private Order order;

    private static final String CARDNUM = "CARDNUM";
    private static final String EXPMONTH = "EXPMONTH";
    private static final String EXPYEAR = "EXPYEAR";
    private static final String CVV2 = "CVV2";
    private static final String SECURE_TOKEN = "SECURETOKEN";
    private static final String SECURE_TOKEN_ID = "SECURETOKENID";
    /**
     * Unlike the keys above, this is a whole key=value pair, added as it is at the front of the
     * body.
     */
    private static final String SAVEDCC = "USER2=savecc";
    
    /**
     * Sets the method, url and fresh header and parameter maps directly instead of calling init,
     * as the other requests do.
     */
    public PayFlowRequest(CreditCardPaymentMethod cc, Order order) {
        super();
        this.order = order;
        creditCard = cc;
        httpHeaders = new HashMap<String, String>();
        httpURLParameters = new HashMap<String, String>();
        this.httpMethod = "POST";
        url = NetworkConfig.getInstance().PAYFLOW_URL;

    }
    
    public CreditCardPaymentMethod getCreditCard() {
		return creditCard;
	}

	public Order getOrder() {
		return order;
	}
	
	@Override
    public void addHttpHeaders(HttpRequestBase request) throws Exception { 
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public HttpEntity getMessageContent() throws Exception { 
        StringEntity entity = new StringEntity(generateContent(), "UTF-8");
        return entity;
    }

    @Override
    public PayFlowOrder processReply() throws IOException { 
    	PayFlowOrder order = null;
    	// No headers, or none named exactly "Location", gives null; otherwise the first Location
    	// header builds the order.
    	if (resultHeaders == null || resultHeaders.length == 0) {
    	    return order;
    	} else {
    		for (Header h: resultHeaders) {
    			if (h.getName().equals("Location")) {
    				String loc = h.getValue();
    				return new PayFlowOrder(loc);
    			}
    		}
    		
    	}
    	return order;
    }
    
    @Override
    public boolean onHTTP401(AbstractHttpClient client, HttpResponse response, InputStream is) {
        setSessionTimeoutError();
        return false;
    } 
    
    public boolean onHTTP302(AbstractHttpClient client, HttpResponse response, InputStream is) {
        return saveUserCredentials(response);
    }
    
    private String generateContent() {
		ArrayList<String> postData = new ArrayList<String>();
    	if (creditCard.getSaveCard())
    		postData.add(SAVEDCC);
		postData.add(SECURE_TOKEN+"="+order.getInvoiceSecureToken());
		postData.add(SECURE_TOKEN_ID+"="+order.getInvoiceSecureTokenId());
		// Whitespace is stripped from the card number, so "1234 5678" becomes "12345678".
		postData.add(CARDNUM+"="+creditCard.getCardNumber().replaceAll("\\s+", ""));
		postData.add(EXPMONTH+"="+creditCard.getExpirationMonth());
		
		String year = creditCard.getExpirationYear();
		// Keeps the last two characters of the expiry year: a four-character year keeps indices 2
		// and 3. A year shorter than two characters makes substring throw.
		String cutYear = creditCard.getExpirationYear().substring((year.length()-2), year.length());
		postData.add(EXPYEAR+"="+cutYear);
		
		postData.add(CVV2+"="+creditCard.getVerificationCode());
		// Pairs are joined with & in the order they were added, so the save-card flag, when
		// present, comes first.
		return TextUtils.join("&", postData);
    }
}
