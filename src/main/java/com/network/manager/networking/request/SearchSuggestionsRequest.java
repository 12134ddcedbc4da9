/*
 * Fetches keyword suggestions from the suggestions/ads endpoint and turns the XML reply into a
 * SearchSuggestions with duplicate entries removed. The constructor builds the whole query up
 * front. After that, the fields only back the getters and give the parser the result count.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.SearchSuggestions;
import com.network.manager.networking.model.Suggestion;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SearchSuggestionsRequest extends ClassifiedsApi<SearchSuggestions> {
    private String categoryId;
    private String keyword;
    private int resultSize;

    /**
     * size is always sent. A category also turns on provideCategories, and a null keyword leaves q
     * out. The keyword is URL-encoded here, so "red bike" becomes "red+bike".
     */
    public SearchSuggestionsRequest(String categoryId, String keyword, int resultSize) {
        super.init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
        this.url += "suggestions/ads";
        this.categoryId = categoryId;
        this.keyword = keyword;
        this.resultSize = resultSize;

        httpURLParameters.put("size", Integer.toString(resultSize));

        if (this.categoryId != null) {
            httpURLParameters.put("provideCategories", "true");
            httpURLParameters.put("categoryId", categoryId);
        }
        if (this.keyword != null) {
            httpURLParameters.put("q", URLEncoder.encode(keyword));
        }
    }

    /**
     * Requests suggestions without a category filter.
     */
    public SearchSuggestionsRequest(String keyword, int resultSize) {
        this(null, keyword, resultSize);
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getResultSize() {
        return resultSize;
    }

    @Override
    public SearchSuggestions processReply() throws ParserConfigurationException, SAXException, IOException {
        SearchSuggestions result = XMLParser.parseSearchSuggestion(getResultStream(), resultSize);
        getResultStream().close();

        // Drops duplicates, as judged by Suggestion's equals and hashCode, while keeping
        // first-seen order: [a, b, a] becomes [a, b]. A null result or a null suggestion list is
        // returned unchanged.
        if (result != null && result.getSuggestions() != null) {
            LinkedHashSet<Suggestion> hs = new LinkedHashSet<Suggestion>();
            hs.addAll(result.getSuggestions());

            ArrayList<Suggestion> list = new ArrayList<Suggestion>();
            list.addAll(hs);
            result.setSuggestions(list);
        }


        return result;
    }
}
