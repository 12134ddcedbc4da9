/*
 * Sends the tree under rootNode as a compact UTF-8 XML document marked text/xml.
 */
package com.network.manager.networking.utils;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public class XMLRequest extends NetRequest {

    public XMLNode rootNode;

    public XMLRequest() {

    }

    public XMLRequest(XMLNode root) {
        this.rootNode = root;
    }

    @Override
    public void addHttpHeaders(HttpRequestBase req) throws Exception {
        super.addHttpHeaders(req);
        req.setHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public HttpEntity getMessageContent() throws Exception {
        // rootNode must be set first, through the one-argument constructor or the field, because
        // the no-argument constructor leaves it null.
        return new StringEntity(this.rootNode.rawString(), "UTF-8");
    }

}
