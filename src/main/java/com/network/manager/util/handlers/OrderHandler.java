/*
 * Turns an order XML response into an Order. The start tags of order, payment and invoice supply
 * ids, statuses and tokens from their XML attributes. The end tags of provider,
 * payment-transaction-code and redirect-url supply element text. The order end tag then combines
 * all of them, so child elements must close before the order element for their values to be
 * included.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.purchases.Order;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OrderHandler extends DefaultHandler
{

    // TAGS
    private static final String ORDER_TAG = "order",
            PAYMENT_TAG = "payment",
            PROVIDER_TAG = "provider",
            PAYMENT_TRANSACTION_CODE_TAG = "payment-transaction-code",
            INVOICE_TAG = "invoice",
            REDIRECT_URL_TAG = "redirect-url";

    // ATTRIBUTES
    private static final String ID = "id",
            STATUS = "status",
            SECURE_TOKEN = "secure-token",
            SECURE_TOKEN_ID = "secure-token-id";

    // tag mnemonics
    private static final int ORDER = 1,
            PAYMENT = 2,
            PROVIDER = 3,
            PAYMENT_TRANSACTION_CODE = 4,
            REDIRECT_URL = 5,
            INVOICE = 6;

    /**
     * Unknown element names are skipped by both the start and end handlers.
     */
    private static HashMap<String, Integer> tagMap = new HashMap<>(6);

    static
    {
        tagMap.put(ORDER_TAG, ORDER); // 1
        tagMap.put(PAYMENT_TAG, PAYMENT); // 2
        tagMap.put(PROVIDER_TAG, PROVIDER); // 3
        tagMap.put(PAYMENT_TRANSACTION_CODE_TAG, PAYMENT_TRANSACTION_CODE); // 4
        tagMap.put(REDIRECT_URL_TAG, REDIRECT_URL); // 5
        tagMap.put(INVOICE_TAG, INVOICE); // 6
    }

    private StringBuilder charBuffer;

    /**
     * These values are not reset when a new order starts, so an order that omits, for example, its
     * invoice element carries the invoice values of an earlier order in the same parse.
     */
    private String orderId;
    private String paymentId;
    private String invoiceId;
    private String invoiceSecureToken;
    private String invoiceSecureTokenId;
    private String paymentStatus;
    private String invoiceStatus;
    private String provider;
    private String transactionCode;
    private String redirectURL;

    /**
     * Null until an order end tag has been seen.
     */
    private Order order;

    public Order getOrder()
    {
        return order;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // The buffer is replaced at each start tag, so text read at an end tag holds only what
        // followed the latest start.
        charBuffer = new StringBuilder();

        if (tagMap.containsKey(localName))
        {
            switch (tagMap.get(localName))
            {
                case ORDER:
                    orderId = attributes.getValue(ID);
                    break;

                case PAYMENT:
                    paymentId = attributes.getValue(ID);
                    paymentStatus = attributes.getValue(STATUS);
                    break;

                case INVOICE:
                    invoiceStatus = attributes.getValue(STATUS);
                    invoiceId = attributes.getValue(ID);
                    invoiceSecureToken = attributes.getValue(SECURE_TOKEN);
                    invoiceSecureTokenId = attributes.getValue(SECURE_TOKEN_ID);
                    break;

            }
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (tagMap.containsKey(localName))
        {
            switch (tagMap.get(localName))
            {
                case PROVIDER:
                    // Text elements are read at their end tags, where their content is complete.
                    provider = charBuffer.toString();
                    break;

                case PAYMENT_TRANSACTION_CODE:
                    transactionCode = charBuffer.toString();
                    break;

                case REDIRECT_URL:
                    redirectURL = charBuffer.toString();
                    break;

                case ORDER:
                    // The constructor takes the payment status, while the invoice status and
                    // tokens go through setters; getOrder returns this object.
                    order = new Order(orderId, paymentStatus, provider,
                            transactionCode, redirectURL);
                    order.setPaymentId(paymentId);
                    order.setInvoiceId(invoiceId);
                    order.setInvoiceStatus(invoiceStatus);
                    order.setInvoiceSecureToken(invoiceSecureToken);
                    order.setInvoiceSecureTokenId(invoiceSecureTokenId);
                    break;
            }
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException
    {
        if (charBuffer != null)
            charBuffer.append(ch, start, length);
    }
}
