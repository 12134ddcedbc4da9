/*
 * Holds the user's watchlist of ads in memory, backed by Storage under WATCHLIST_KEY and loaded
 * lazily on first use. The login chain in UserController fills it through setWatchlist, and
 * lookups compare ads by id. The send methods only build and send watchlist requests to the given
 * callback; they do not change the stored list.
 */
package com.ebay.flookcore.app.controllers;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.utils.Storage;
import com.google.gson.reflect.TypeToken;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.request.AddUserWatchlistAdRequest;
import com.network.manager.networking.request.DeleteUserWatchlistAdRequest;
import com.network.manager.networking.request.GetUserWatchlistRequest;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class WatchListController extends BaseController {
    public static final String WATCHLIST_KEY = "WATCHLIST";
    /**
     * watchListMaxReached reports true once the list holds 500 or more ads.
     */
    private static final int MAX_WATCHLISTS = 500;

    /**
     *  List of Ad's representing user's watchlist
     */
    private List<Ad> mWatchlist;

    private WatchListController(Storage storage) {
        super(storage);
    }

    public static WatchListController getInstance(final Storage storage) {
        return new WatchListController(storage);
    }

    @Override
    public void clear() {
        // The watchlist is intentionally kept
    }

    @Override
    protected void save(final String key) {
        if (key.equals(WATCHLIST_KEY)) {
            mStorage.save(mWatchlist, WATCHLIST_KEY);
        }
    }

    private List<Ad> getWatchlist() {
        if (mWatchlist == null) {

            // The Gson TypeToken gives the element type Ad so the stored list comes back as Ad
            // objects; the result is null when nothing was stored.
            Type listType = new TypeToken<LinkedList<Ad>>() {}.getType();
            mWatchlist =  (List<Ad>) mStorage.load(WATCHLIST_KEY, listType);
        }
        return mWatchlist;
    }

    public void setWatchlist(List<Ad> watchlist) {
        mWatchlist = watchlist;
        save(WATCHLIST_KEY);
    }

    /**
     *
     *  Method returns true if User have reached the max value of WatchListed ads
     */
    public boolean watchListMaxReached() {

        // False when no watchlist is stored, so a missing list never counts as full.
        return ((getWatchlist() != null) && (getWatchlist().size() >= MAX_WATCHLISTS));
    }

    /**
     * Judge ad whether it is in User's WatchList
     *
     * @return boolean
     */
    public boolean isWatchlisted(final Ad ad) {
        if (getWatchlist() != null) {
            try {
                // Compares ids only, so a different Ad object with the same id counts as
                // watchlisted.
                for (Ad a : getWatchlist()) {
                    if (a.getId().equals(ad.getId())) {
                        return true;
                    }
                }
            } catch (ClassCastException e) {
                // stored list did not hold Ads, treat as not watchlisted
            }

        }
        return false;
    }
    /**
     * Removes the first ad with the same id, or appends the ad if none matches; with no loaded
     * list it does nothing. The change is not saved here.
     */
    public void toggleAd(final Ad ad) {
        if (getWatchlist() != null) {
            for (Ad a : getWatchlist()) {
                if (a.getId().equals(ad.getId())) {
                    // Returning right after removal keeps the for-each loop from going on over the
                    // changed list.
                    getWatchlist().remove(a);
                    return;
                }
            }
            getWatchlist().add(ad);
        }
    }

    public void sendGetUserWatchlist(NetworkCallback listener, boolean shouldSkip) {
        GetUserWatchlistRequest getUserWatchlistRequest = new GetUserWatchlistRequest(true);
        // Sends the boolean form of the request; shouldSkip is passed through to sendMessage.
        getUserWatchlistRequest.sendMessage(listener, shouldSkip);
    }

    public void sendGetUserWatchlist(final int page, NetworkCallback listener, boolean shouldSkip){
        // Requests one page, given as a decimal string.
        GetUserWatchlistRequest getUserWatchlistRequest = new GetUserWatchlistRequest(String.valueOf(page));
        getUserWatchlistRequest.sendMessage(listener, shouldSkip);
    }

    public void sendAddRequest(final Ad ad, NetworkCallback listener) {
        AddUserWatchlistAdRequest request = new AddUserWatchlistAdRequest(ad.getId());
        request.sendMessage(listener);
    }

    public void sendRemoveRequest(final Ad ad, NetworkCallback listener) {
        DeleteUserWatchlistAdRequest request = new DeleteUserWatchlistAdRequest(ad.getId());
        request.sendMessage(listener);
    }

    public boolean isMyOwnAd(final String dataUserId) {
        boolean isMyOwnAd = false;
        // False when nobody is logged in; otherwise compares the ad's user id with the logged-in
        // user's id, ignoring case.
        if(AppHelper.userController.isLoggedIn()) {
            String theLoggedUserId = AppHelper.userController.getProfile().getUserId();
            isMyOwnAd = dataUserId.equalsIgnoreCase(theLoggedUserId);
        }
        return isMyOwnAd;
    }

}
