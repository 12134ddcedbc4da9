/*
 * Holds the signed-in user's id, email, token, category list and watchlist ids; logged-in state is
 * derived from the email and token alone.
 */
package com.ebay.flookcore.app.models;

import com.ebay.flookcore.app.models.feeds.CategoryFeed;

import java.util.ArrayList;

public class User {
    private String mUserId;
    private String mEmail;
    private String mToken;
    private CategoryFeed.List mCategoryList;
    private AdList mWatchlistAddList;

    // getters and setters
    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String user) {
        mUserId = user;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String user) {
        mEmail = user;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public CategoryFeed.List getCategoryList() {
        // Created lazily, so this getter never returns null; the same list is kept and returned on
        // later calls.
        if (mCategoryList == null) {
            mCategoryList = new CategoryFeed.List();
        }
        return mCategoryList;
    }

    public void setCategoryList(CategoryFeed.List categoryList) {
        mCategoryList = categoryList;
    }

    public AdList getmWatchlistAddList() {
        return mWatchlistAddList;
    }

    public void setmWatchlistAddList(AdList mWatchlistAddList) {
        // A null argument is stored as an empty list, but the getter still returns null until this
        // setter has run once.
        this.mWatchlistAddList = mWatchlistAddList == null ? new AdList() : mWatchlistAddList;
    }

    /***
     * Check to see if any user is logged in.
     * @return true if both an email and a token are set.
     */
    public boolean isLoggedIn() {
        // Both must be non-null and non-empty; for example, an email paired with an empty token
        // counts as logged out.
        return mEmail != null && mEmail.length() > 0 && mToken != null && mToken.length() > 0;
    }

    public static class AdList extends ArrayList<String> { }
}
