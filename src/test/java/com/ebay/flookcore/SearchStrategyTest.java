/*
 * Checks the query parameters that each search strategy builds for a results page. It covers a
 * keyword search with a full filter, and a category search with no filter or with only a price
 * filter. Each test reads the request's parameter map and asserts which keys appear.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ebay.flookcore.app.utils.search.Filter;
import com.ebay.flookcore.app.utils.search.SearchCategoryStrategy;
import com.ebay.flookcore.app.utils.search.SearchKeywordStrategy;
import com.ebay.flookcore.app.utils.search.SearchStrategy.SortType;
import com.network.manager.networking.model.Category;

import org.junit.Test;

import java.util.Map;

/** The ads query the results tabs send for a keyword or category and a filter. */
public class SearchStrategyTest extends AppRun {

    @Test
    public void keywordQueryTakesFilterBoundsCategoryAndPlace() {
        Category bikes = new Category();
        bikes.setCategoryId("15");
        // The Filter arguments are keyword, location id, minimum and maximum price, then category.
        // The keyword's space is expected as a plus sign, and a maximum of 0 is expected to leave
        // maxPrice out.
        Map<String, String> q = new SearchKeywordStrategy("road bike", new Filter("road bike", "9010", 300, 0, bikes),
                SortType.PRICE_ASCENDING).getRequest(1).httpURLParameters;
        assertEquals("road+bike", q.get("q"));
        assertEquals("300", q.get("minPrice"));
        assertFalse(q.containsKey("maxPrice"));
        assertEquals("15", q.get("categoryId"));
        assertEquals("9010", q.get("locationId"));
        assertEquals("PRICE_ASCENDING", q.get("sortType"));
    }

    @Test
    public void categoryQueryWithoutFilterSearchesTheCountryNewestFirst() {
        // A null filter is accepted; the query then carries a default location id and no keyword.
        Map<String, String> q = new SearchCategoryStrategy("15", null, SortType.DATE_DESCENDING).getRequest(0).httpURLParameters;
        assertEquals("15", q.get("categoryId"));
        assertEquals("9007", q.get("locationId"));
        assertEquals("DATE_DESCENDING", q.get("sortType"));
        assertFalse(q.containsKey("q"));
    }

    @Test
    public void categoryQueryWithOnlyAPriceFilterLeavesTheKeywordOut() {
        Category bikes = new Category();
        bikes.setCategoryId("15");
        // With a null keyword and location, only the price bound and the category should be sent.
        Map<String, String> q = new SearchCategoryStrategy("15", new Filter(null, null, 0, 500, bikes),
                SortType.DATE_DESCENDING).getRequest(0).httpURLParameters;
        assertEquals("500", q.get("maxPrice"));
        assertEquals("15", q.get("categoryId"));
        assertFalse(q.containsKey("q"));
    }
}
