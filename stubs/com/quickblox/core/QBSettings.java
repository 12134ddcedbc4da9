// Stand-in for the QuickBlox SDK's QBSettings: keeps the app's QuickBlox configuration in memory.
package com.quickblox.core;

public class QBSettings {

    private static final QBSettings INSTANCE = new QBSettings();
    private boolean configured;
    private String appId;
    private String authKey;
    private String authSecret;
    /**
     * The domains, bucket name and protocol are only stored and never read in this stub, unlike
     * the SDK, which uses them to reach its servers.
     */
    private String apiDomain;
    private String chatDomain;
    private String bucketName;
    private TransferProtocol protocol = TransferProtocol.HTTPS;

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    public void fastConfigInit(String appId, String authKey, String authSecret) {
        this.appId = appId;
        this.authKey = authKey;
        this.authSecret = authSecret;
        configured = true;
    }

    public void setServerApiDomain(String domain) {
        apiDomain = domain;
    }

    public void setChatServerDomain(String domain) {
        chatDomain = domain;
    }

    public void setContentBucketName(String name) {
        bucketName = name;
    }

    public void setTransferProtocol(TransferProtocol protocol) {
        this.protocol = protocol;
    }

    /** True once fastConfigInit ran: the in-memory service refuses logins before. */
    public boolean isConfigured() {
        return configured;
    }
}
