package com.network.manager.networking.model.purchases;

/**
 * A payment method the server supports (GET payments/supports): id, type and display name.
 */
public class PaymentMethodBase {

    protected int id;
    protected String type;
    protected String name;

    public PaymentMethodBase() {
    }

    public PaymentMethodBase(int id, String type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * The payment-method element of an order request; with a redirect URL the payment continues
     * on that page.
     */
    public String getXML(String redirect) {
        StringBuilder xml = new StringBuilder();
        xml.append("<payment:payment-method id=\"").append(id).append("\" type=\"").append(type).append("\">");
        if (redirect != null) {
            xml.append("<payment:redirect-url>").append(redirect).append("</payment:redirect-url>");
        }
        xml.append("</payment:payment-method>");
        return xml.toString();
    }
}
