/*
 * Holds search criteria (keyword, location, price bounds and category) that the search strategies
 * read when building requests and tags. The constructors and setters only store values. The one
 * piece of logic is in getCategory, which substitutes a default category when none is set.
 */
package com.ebay.flookcore.app.utils.search;

import com.network.manager.networking.model.Category;

public class Filter {
    private String mSearchKeyWord = null;
    private String mLocation;
    private Category category;
    /**
     * The keyword and category strategies treat 0 as "no bound", so a bound of exactly zero is
     * never sent.
     */
    private int mPriceRangeMin;
    private int mPriceRangeMax;

    public Filter() {
    }

    public Filter(String searchKeyWord, String searchLocation, int priceRangeMin, int priceRangeMax, Category category) {
        mSearchKeyWord = searchKeyWord;
        mLocation = searchLocation;
        mPriceRangeMin = priceRangeMin;
        mPriceRangeMax = priceRangeMax;
        this.category = category;
    }

    public String getSearchKeyWord() {
        return mSearchKeyWord;
    }

    public void setSearchKeyWord(String mSearchKeyWord) {
        this.mSearchKeyWord = mSearchKeyWord;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String mSearchLocation) {
        this.mLocation = mSearchLocation;
    }

    public int getPriceRangeMin() {
        return mPriceRangeMin;
    }

    public void setPriceRangeMin(int mPriceRangeMin) {
        this.mPriceRangeMin = mPriceRangeMin;
    }

    public int getPriceRangeMax() {
        return mPriceRangeMax;
    }

    public void setPriceRangeMax(int mPriceRangeMax) {
        this.mPriceRangeMax = mPriceRangeMax;
    }

    public Category getCategory() {
        // Lazily creates and keeps an "All Ads" category, so this never returns null. Its id is
        // not set here, so callers may still read a null id. The same instance is returned until
        // setCategory replaces it.
        if (this.category == null) {
            Category category = new Category();
            category.setCategoryName("All Ads");
            this.category = category;
        }
        return this.category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
