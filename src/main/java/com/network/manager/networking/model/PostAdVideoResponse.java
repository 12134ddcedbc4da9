package com.network.manager.networking.model;

/**
 * Holds the id and URLs returned for an uploaded video. The id is 0 and both URLs are null until
 * they are set.
 */
public class PostAdVideoResponse extends FileMobileResponse {
    private int id;
    private String publicUrl;
    private String thumbUrl;

    /**
     * Getter for thumbUrl property.
     *
     * @return thumbUrl
     */
    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Setter for thumbUrl property.
     *
     * @param thumbUrl The thumbUrl to set.
     */
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * Getter for publicUrl property.
     *
     * @return publicUrl
     */
    public String getPublicUrl() {
        return publicUrl;
    }

    /**
     * Setter for publicUrl property.
     *
     * @param publicUrl The publicUrl to set.
     */
    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    /**
     * Getter for id property.
     *
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * Setter for id property.
     *
     * @param id The id to set.
     */
    public void setId(int id) {
        this.id = id;
    }
}
