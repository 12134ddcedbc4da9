/*
 * Builds the request for the user's feeds. A logged-in user gets a feed request keyed by user id
 * and feed id, with locationId removed from the options. Depending on area and GPS, fixed
 * coordinates may be added in its place. Anyone else gets a plain search over the comma-joined ids
 * of the category feed list.
 */
package com.ebay.flookcore.app.utils.search;

import android.os.Bundle;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.models.feeds.CategoryFeed;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.app.utils.NetworkUtils;
import com.network.manager.networking.request.SearchMyFeedsRequest;
import com.network.manager.networking.request.SearchRequest;

import java.util.Iterator;

public class SearchMyFeedsStrategy extends SearchByFeedStrategy {

    @Override
    public SearchRequest getRequest(int page) {
        CategoryFeed.List categoryList = AppHelper.categoriesController.getCategoryFeedList();
        Iterator<CategoryFeed> it = categoryList.iterator();
        StringBuilder sb = new StringBuilder();
        while(it.hasNext()){
            CategoryFeed s  = it.next();
            sb.append(s.getId());
            // A comma is added only between ids. For example, feeds 3 and 7 give "3,7", with no
            // trailing comma.
            if(it.hasNext()){
                sb.append(",");
            }
        }

        // An empty feed list yields null rather than an empty id string.
        String categoryIds = sb.toString().isEmpty() ? null : sb.toString();

        SearchRequest r;

        if (AppHelper.userController.isLoggedIn()){

            double lat = getLatitude();
            double lon = getLongitude();

            // The current coordinates are wrapped here only to test whether they fall inside the
            // root area.
            CustomLocation customLocation = new CustomLocation();
            customLocation.setLatitude(lat);
            customLocation.setLongitude(lon);

            String userId = AppHelper.userController.getProfile().getUserId();
            String feedId = AppHelper.userController.getUserLoggedFeedId();

            Bundle opts = getOpts();
            // The feed request carries no locationId; only the fixed coordinates below may be
            // added in its place.
            opts.remove("locationId");
            // Outside the root area with GPS on: search around a fixed point with a wide radius
            if(!(LocationHelper.getInstance().isInsideRootArea(customLocation))
                    && NetworkUtils.isGPSEnabled()){
                opts.putString("latitude", "49.2496");
                opts.putString("longitude", "-123.11934");
                opts.putString("distance", "1000");

            }

            r = new SearchMyFeedsRequest(null, String.valueOf(page), PAGE_SIZE, opts,userId,feedId);
        }
        else {
            r = new SearchRequest(categoryIds, null, String.valueOf(page), PAGE_SIZE, getOpts());
        }
        return r;
    }//End getRequest

}
