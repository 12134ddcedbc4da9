package com.network.manager.networking.utils;

/**
 * A NetResponse subclass parses the web reply.
 */

public class NetResponse {

    protected NetResponse() {

    }

    public void processReply(NetRequest req)
            throws Exception {

    }

    /**
     * Default yields no response; subclasses override this to parse chunks.
     */
    public NetResponse processChunkedReply(NetRequest req) throws Exception {
        return null;
    }

}
