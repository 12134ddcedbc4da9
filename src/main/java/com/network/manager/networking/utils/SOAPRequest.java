/*
 * Prepares a POST request whose body is a SOAP envelope with empty Header and Body children.
 * Callers fill headerNode and bodyNode, and the reply is parsed as a SOAPResponse.
 */
package com.network.manager.networking.utils;

public class SOAPRequest extends XMLRequest {

    public XMLNode bodyNode;
    public XMLNode headerNode;

    public SOAPRequest() {
        this.responseClass = SOAPResponse.class;
        this.httpMethod = "POST";

        // The namespace is passed as a name/value pair and becomes the xmlns:soap attribute of the
        // envelope.
        this.rootNode = new XMLNode("soap:Envelope", new String[] {"xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/"});
        this.headerNode = this.rootNode.addChild("soap:Header");
        this.bodyNode = this.rootNode.addChild("soap:Body");
    }

}
