/*
 * Builds paged search requests for one category, plus a tag that identifies that exact query. A
 * Filter can narrow the request by keyword and price bounds and can override the location. A
 * parent category is expanded into a comma-joined list of its child ids; any other id is sent as
 * given. The sort type comes from the constructor, sections are disabled, and ads are returned in
 * the order received.
 */
package com.ebay.flookcore.app.utils.search;

import android.content.Context;
import android.os.Bundle;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.ui.utils.TextGenerator;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.Category;
import com.network.manager.networking.request.SearchRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchCategoryStrategy extends SearchStrategy{

    private String mCategoryId;
    private Filter mFilter;
    private SortType mSortType;

    public SearchCategoryStrategy(String categoryId , Filter filter , SortType sortType) {
        mCategoryId = categoryId;
        mFilter = filter;
        mSortType = sortType;
    }

    @Override
    protected SortType getSortType(){
        return mSortType;
    }

    @Override
    public String getTag() {
        // The tag is the base tag followed by each present part in a fixed order (category id,
        // filter tag, sort name), then URL-encoded as UTF-8. Identical inputs therefore always
        // give identical tags.
        String tag = super.getTag();
        if (mCategoryId != null) {
            tag = tag.concat(mCategoryId);
        }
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
            // If encoding fails, every appended part is dropped and only the bare base tag is
            // returned.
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
        SearchRequest request;
        Bundle b = getOpts();
        if( mFilter != null ) {
            try {
                if (mFilter.getSearchKeyWord() != null) {
                    // The keyword is URL-encoded before it is stored under "q" in the options.
                    b.putString("q", URLEncoder.encode(mFilter.getSearchKeyWord(), "utf-8"));
                }
                // Zero means unset. For example, min 0 and max 500 adds only maxPrice=500.
                if (mFilter.getPriceRangeMax() != 0) {
                    b.putString("maxPrice", String.valueOf(mFilter.getPriceRangeMax()));
                }
                if (mFilter.getPriceRangeMin() != 0) {
                    b.putString("minPrice", String.valueOf(mFilter.getPriceRangeMin()));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        //Search by category treatment
        if(mCategoryId != null && AppHelper.categoriesController.isParentCategory(mCategoryId)){
            // The children are joined with a trailing comma, so ids 10 and 11 give "10,11,". An
            // empty child list gives an empty string rather than null.
            List<Category> children = AppHelper.categoriesController.getChildCategories(mCategoryId , true);
            StringBuilder sb = new StringBuilder();
            for(Category c : children){
                sb.append( c.getCategoryId() );
                sb.append(",");
            }

            request = new SearchRequest(sb.toString(), null, String.valueOf(page), PAGE_SIZE, b);
        }
        else {
            request = new SearchRequest(mCategoryId, null, String.valueOf(page), PAGE_SIZE, b);
        }

        return request;
    }

    @Override
    protected String getLocationId(){
        // A filter location overrides the base class's location id; when it is null, the base
        // value is used.
        if( mFilter != null && mFilter.getLocation() != null ) {
            return mFilter.getLocation();
        }
        return super.getLocationId();
    }
}
