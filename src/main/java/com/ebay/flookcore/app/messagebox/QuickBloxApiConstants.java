/*
 * Holds the QuickBlox settings for one environment. The app id, auth key, auth secret, GCM sender
 * id and production flag are fixed at construction and have getters only. The API endpoint, chat
 * endpoint and S3 bucket stay null until their setters are called. Nothing in this class assigns
 * turnServer, so its getter returns null.
 */
package com.ebay.flookcore.app.messagebox;

public class QuickBloxApiConstants {

    private String appID;
    private String authKey;
    private String authSecret;
    private String gcmSenderId;
    private boolean isProduction;
    private String apiEndpoint;
    private String chatEndpoint;
    private String s3Bucket;
    private String turnServer;

    public QuickBloxApiConstants(String appid, String authkey, String authsecret, String gcmsenderid, boolean isproduction) {

        this.appID = appid;
        this.authKey = authkey;
        this.authSecret = authsecret;
        this.gcmSenderId = gcmsenderid;
        this.isProduction = isproduction;

    }

    public String getS3Bucket() {
        return this.s3Bucket;
    }

    public void setS3Bucket(String news3bucket) {
        this.s3Bucket = news3bucket;
    }

    public String getTurnServer() {
        return this.turnServer;
    }

    public String getChatEndpoint() {
        return this.chatEndpoint;
    }

    public void setChatEndpoint(String newchatendpoint) {
        this.chatEndpoint = newchatendpoint;
    }

    public String getApiEndpoint() {
        return this.apiEndpoint;
    }

    public void setApiEndpoint(String newapiendpoint) {
        this.apiEndpoint = newapiendpoint;
    }

    public String getGcmSenderId() {
        return this.gcmSenderId;
    }

    public String getAuthSecret() {
        return this.authSecret;
    }

    public String getAuthKey() {
        return this.authKey;
    }

    public String getAppID() {
        return this.appID;
    }

    public boolean isProduction() {
        return this.isProduction;
    }
}
