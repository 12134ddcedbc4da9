/*
 * Base for feed-style searches. Requests carry no category or location argument, only the page,
 * page size and shared options. Results are neither split into sections nor reordered; subclasses
 * override what they need.
 */
package com.ebay.flookcore.app.utils.search;

import android.content.Context;

import com.ebay.flookcore.app.models.CustomLocation;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.request.SearchRequest;

import java.util.List;

public abstract class SearchByFeedStrategy extends SearchStrategy {
    @Override
    public SearchRequest getRequest(int page) {
        return new SearchRequest(null, null, String.valueOf(page), PAGE_SIZE, getOpts());
    }

    @Override
    public boolean sectionsEnabled(){
        return false;
    }

    @Override
    public List<Ad> sort(List<Ad> ads, CustomLocation currentLocation) {
        return ads;
    }

    @Override
    public double getSectionId(Ad ad){
        // Every ad maps to section 0, which goes unused because sectionsEnabled returns false.
        return 0;
    }

    @Override
    public String getSectionName(Context context , double id){
        return null;
    }
}
