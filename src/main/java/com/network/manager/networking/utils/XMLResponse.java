/*
 * Parses the whole reply body into an XMLNode tree and keeps the document element as rootNode.
 */
package com.network.manager.networking.utils;

import com.network.manager.networking.NetworkUtils;

public class XMLResponse extends NetResponse {

    protected XMLNode rootNode;

    public void setXMLRootNode(XMLNode rn) {
        rootNode = rn;
    }

    public XMLNode getXMLRootNode() {
        return rootNode;
    }

    @Override
    public void processReply(NetRequest req) throws Exception {

        byte[] resultBytes = NetworkUtils.streamToBytes(req.getResultStream());
        XMLNode resp = XMLNode.parse(resultBytes);
        // firstChild steps past the synthetic root that parse adds; a reply that fails to parse
        // leaves rootNode null.
        rootNode = (resp != null ? resp.firstChild() : null);
    }

}
