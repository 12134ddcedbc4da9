/*
 * Builds a PaymentMethodBase from the attributes of each payment-method start tag, in document
 * order; element text is never read.
 */
package com.network.manager.util.handlers;

import android.util.Log;

import com.network.manager.networking.model.purchases.PaymentMethodBase;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the payment-method elements (id, type, name attributes) of GET payments/supports; an
 * element without a numeric id is skipped.
 */
public class PaymentMethodHandler extends DefaultHandler {

	private static final String TAG = PaymentMethodHandler.class.getSimpleName();
	private static final String PAYMENT_METHOD_TAG = "payment-method";

	private final ArrayList<PaymentMethodBase> methods = new ArrayList<PaymentMethodBase>();

	public ArrayList<PaymentMethodBase> getPaymentMethods() {
		return methods;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (PAYMENT_METHOD_TAG.equals(localName)) {
			try {
				// Integer.parseInt throws NumberFormatException for a missing id as well as for
				// "abc" or a value past the int range, so each of these is logged and skipped.
				// Type and name are passed on even when absent.
				int id = Integer.parseInt(attributes.getValue("id"));
				methods.add(new PaymentMethodBase(id, attributes.getValue("type"), attributes.getValue("name")));
			} catch (NumberFormatException e) {
				Log.w(TAG, "payment method without a numeric id: " + attributes.getValue("id"));
			}
		}
	}
}
