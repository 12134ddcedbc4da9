/*
 * Extracts order details from an api-error response. debug-message texts shaped as key:value fill
 * in the order id and the secure tokens, and the message text found after an api-error start
 * becomes the order message. Results go into one Order created with the handler, so getOrder never
 * returns null.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.purchases.Order;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PayFlowErrorHandler extends DefaultHandler
{
    // tag mnemonics
    private static final int API_ERROR = 1;

    // debug-message TAG
    private static final String DEBUG_MESSAGE = "debug-message";
    // message TAG
    private static final String MESSAGE = "message";
    //TAGS
    private static final String API_ERROR_TAG = "api-error",
            ORDER_ID = "order-id",
            SECURE_TOKEN = "secure-token",
            SECURE_TOKEN_ID = "secure-token-id";

    private static HashMap<String, Integer> tagMap = new HashMap<>(1);

    static
    {
        tagMap.put(API_ERROR_TAG, API_ERROR); // 1
    }

    /**
     * Set at an api-error start and cleared after the first message, so one message is kept per
     * api-error and messages outside one are ignored.
     */
    private boolean processingPayflowErrorMsg = false;
    private StringBuilder buffer;
    private Order order = new Order();
    private String payflowResultMessage = "";

    public Order getOrder()
    {
        return order;
    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts)
            throws SAXException
    {

        buffer = new StringBuilder();

        if (tagMap.containsKey(localName))
        {
            if (tagMap.get(localName).equals(API_ERROR))
            {
                processingPayflowErrorMsg = true;
            }
        }
    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException
    {
        if (localName.equals(DEBUG_MESSAGE))
        {
            String msg = buffer.toString();

            // secure-token is checked first because secure-token-id also contains it; startsWith
            // then tells the two apart.
            if (msg.contains(SECURE_TOKEN))
            {
                if (msg.startsWith(SECURE_TOKEN_ID))
                {
                    // The value is everything after the first colon, so secure-token-id:AB12 gives
                    // AB12; with no colon, indexOf returns -1 and the whole text is kept.
                    order.setInvoiceSecureTokenId(msg.substring(msg.indexOf(":") + 1));
                }
                else
                {
                    order.setInvoiceSecureToken(msg.substring(msg.indexOf(":") + 1));
                }
            }
            else if (msg.startsWith(ORDER_ID))
            {
                // Tried only when the message contains no secure-token text.
                order.setId(msg.substring(msg.indexOf(":") + 1));
            }
        }//debug-message

        if (localName.equals(MESSAGE) && processingPayflowErrorMsg)
        {
            // Kept both here and on the order; the field starts as an empty string until a message
            // is read.
            payflowResultMessage = buffer.toString();
            order.setMessage(payflowResultMessage);
            processingPayflowErrorMsg = false;
        }//message
    }

    public void characters(char[] ch, int start, int length)
    {
        if (buffer != null)
            buffer.append(ch, start, length);
    }
}
