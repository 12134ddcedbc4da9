package com.network.manager.networking.model;

import java.util.HashMap;

/**
 * Class used to store the Image files related to the uploaded user profile Image;
 * 
 */
public class PostUserProfileImage {

    /**
     * Maps the size constants below to image URLs. Putting the same type again replaces the
     * earlier URL.
     */
    private HashMap<String, String> urls;

    public static final String THUMBNAILA_IMAGE = "thumbnail";
    public static final String NORMAL_IMAGE = "normal";
    public static final String LARGE_IMAGE = "large";

    public PostUserProfileImage() {
        this.urls = new HashMap<String, String>();
    }

    /**
     * Add the related Url image to the internal HashMap.
     * 
     * @param type : use the image size constants of this class
     * @param url : the image url
     */
    public void addUrlImage(String type, String url) {
        this.urls.put(type, url);
    }

    public String getUrlImage(String type) {
        return this.urls.get(type);
    }

    /**
     * {@inheritDoc} <br/>
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Never returns null. Falls back to an empty string when no normal-size URL is stored.
        String value = this.urls.get(NORMAL_IMAGE);
        return value != null ? value : "";
    }

}
