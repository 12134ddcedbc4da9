/*
 * Plain mutable holder for the display values of one ad: an int image value, price and expiry
 * text, and view, like and message counts. Values are stored exactly as passed, with no parsing or
 * validation. Price and expires therefore keep whatever text format the caller supplied.
 */
package com.ebay.flookcore.app.models.feeds;

public class ClassifiedAd {
    /**
     * Kept as an int, not as a URL or bitmap; the constructor and setter pass it through
     * unchanged.
     */
    private int adImage;
    private String price;
    private int views;
    private int likes;
    private int messageCount;
    private String expires;

    public ClassifiedAd(int adImage, String price, int views, int likes, int messageCount, String expires) {
        this.adImage = adImage;
        this.price = price;
        this.views = views;
        this.likes = likes;
        this.messageCount = messageCount;
        this.expires = expires;
    }

    public int getAdImage() {
        return adImage;
    }

    public void setAdImage(int adImage) {
        this.adImage = adImage;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }
}
