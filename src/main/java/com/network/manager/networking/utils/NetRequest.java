/*
 * Base request type that holds the response class and supplies empty hook methods, which
 * subclasses override to add credentials, headers or body content. A reply is handled by creating
 * a fresh instance of responseClass through its no-argument constructor and letting that object
 * parse it. For that reason responseClass must be set before processReply or processChunkedReply
 * is called.
 */
package com.network.manager.networking.utils;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkManager;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Class to make a network request and return a {@link NetResponse} class.
 */

public class NetRequest extends ClassifiedsApi<NetResponse> {

    /**
     * Set by subclasses or callers, for example SOAPRequest sets SOAPResponse; it must have a
     * no-argument constructor for the reply methods below.
     */
    public Class<? extends NetResponse> responseClass;

    protected NetRequest() {
        super();

    }

    public void addCredentials(DefaultHttpClient httpClient, HttpContext httpContext) {

    }

    /**
     * Left empty here; XMLRequest and JSONRequest call this through super and then set their own
     * Content-Type.
     */
    public void addHttpHeaders(HttpRequestBase req) throws Exception {

    }

    public void addMessageContent(HttpRequestBase req) throws Exception {

    }

    /**
     * Every request shares the single NetworkManager instance.
     */
    public NetworkManager getNetworkManager() {
        return NetworkManager.getSharedInstance();
    }

    public void networkUnavailable() {
    }

    /**
     * Null means the request has no body; XMLRequest returns the serialized tree instead.
     */
    public HttpEntity getMessageContent() throws Exception {
        return null;
    }

    /**
     * A new response object is created for each call and filled by its own processReply, which
     * reads from this request.
     */
    public NetResponse processReply()
            throws Exception {

        NetResponse resp = responseClass.newInstance();
        resp.processReply(this);

        return resp;
    }

    /**
     * Returns whatever the response object's processChunkedReply returns; the base NetResponse
     * returns null.
     */
    public NetResponse processChunkedReply()
            throws Exception {

        NetResponse resp = responseClass.newInstance();
        return resp.processChunkedReply(this);
    }

}
