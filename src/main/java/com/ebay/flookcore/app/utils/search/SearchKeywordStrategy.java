/*
 * Builds paged keyword searches. The keywords always go, URL-encoded, into the "q" option. A
 * Filter can add a category id, price bounds and a location override. The tag joins the base tag,
 * keywords, filter tag and sort name, then URL-encodes the result. Sections are disabled and the
 * ad list is returned as received.
 */
package com.ebay.flookcore.app.utils.search;

import android.content.Context;
import android.os.Bundle;

import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.ui.utils.TextGenerator;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.request.SearchRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchKeywordStrategy extends SearchStrategy {

    private String mKeywords;
    private Filter mFilter;
    private SortType mSortType;

    public SearchKeywordStrategy( String keywords , Filter filter , SortType sortType ) {
        mKeywords = keywords;
        mFilter = filter;
        mSortType = sortType;
    }

    @Override
    protected SortType getSortType(){
        return mSortType;
    }

    @Override
    public String getTag() {
        String tag = super.getTag();
        // The keywords must be non-null, both here and in getRequest, because concat and
        // URLEncoder.encode reject null.
        tag = tag.concat(mKeywords);
        if(mFilter != null) {
            String filterTag = TextGenerator.toTag( mFilter );
            if (filterTag != null) {
                tag = tag.concat(filterTag);
            }
        }

        tag = tag.concat( getSortType().name() );
        try {
            tag = URLEncoder.encode(tag, "utf-8");
        } catch(UnsupportedEncodingException ex) {
            // This fallback loses the keyword and filter parts and keeps only the base tag.
            tag = super.getTag();
        }

        return tag;
    }

    @Override
    public double getSectionId(Ad ad) {
        return 0;
    }

    @Override
    public String getSectionName(Context context, double id) {
        return null;
    }

    @Override
    public boolean sectionsEnabled() {
        return false;
    }

    @Override
    public List<Ad> sort(List<Ad> ads, CustomLocation currentLocation) {
        return ads;
    }

    @Override
    public SearchRequest getRequest(int page) {
        Bundle b = getOpts();
        String cat = null;
        try {
            b.putString("q", URLEncoder.encode( mKeywords, "utf-8") );
            if( mFilter != null ) {
                // getCategory never returns null, but its default "All Ads" category has no id
                // set. In that case cat stays null, just as it does without a filter.
                cat = mFilter.getCategory().getCategoryId();
                // Zero means no bound. For example, min 100 and max 0 sends only minPrice=100.
                if( mFilter.getPriceRangeMax() != 0 ) {
                    b.putString("maxPrice", String.valueOf(mFilter.getPriceRangeMax()));
                }
                if (mFilter.getPriceRangeMin() != 0) {
                    b.putString("minPrice", String.valueOf(mFilter.getPriceRangeMin()));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new SearchRequest(cat , null , String.valueOf(page) , PAGE_SIZE , b );
    }

    @Override
    protected String getLocationId(){
        if( mFilter != null && mFilter.getLocation() != null ) {
            return mFilter.getLocation();
        }
        return super.getLocationId();
    }
}
