/*
 * Parses the reply as XML, then picks out the envelope's Header and Body children by local name,
 * leaving either field null when that child is absent.
 */
package com.network.manager.networking.utils;

public class SOAPResponse extends XMLResponse {

    public XMLNode headerNode;
    public XMLNode bodyNode;

    @Override
    public void processReply(NetRequest req) throws Exception {
        super.processReply(req);

        this.headerNode = this.rootNode.getChild("Header");
        this.bodyNode = this.rootNode.getChild("Body");
    }

}
