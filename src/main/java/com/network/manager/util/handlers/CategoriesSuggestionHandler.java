/*
 * Turns a category-suggestion reply into Suggestion objects, pairing each localized name with the
 * id of its outermost enclosing category. An opening category element records its id only at depth
 * zero and counts the nesting, and closing ones count back down. Each closing localized-name adds
 * a suggestion with the current id.
 */
package com.network.manager.util.handlers;

import android.util.Log;

import com.network.manager.networking.model.CategoriesSuggestions;
import com.network.manager.networking.model.Suggestion;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoriesSuggestionHandler extends DefaultHandler {
	
	private static final String TAG = CategoriesSuggestionHandler.class.getSimpleName();
    private static final String ID = "id";
    private static final String CATEGORIES_SUGGESTION_TAG = "localized-name";
    private static final String KEYWORD_TAG = "keyword";
    private static final String CATEGORY_TAG = "category";

    private static final int CATEGORIES_SUGGESTION = 1;
    private static final int KEYWORD = 2;
    private static final int CATEGORY = 3;
    
    private static final HashMap<String, Integer> tagMap = new HashMap<>(3);
    static {
        tagMap.put(CATEGORIES_SUGGESTION_TAG, CATEGORIES_SUGGESTION);
        tagMap.put(KEYWORD_TAG, KEYWORD);
        tagMap.put(CATEGORY_TAG, CATEGORY);
    }
    
    private CategoriesSuggestions suggestions;
    private int limit;
    private int categoryDepth;
    private String keyword;
    private String categoryId;


    public CategoriesSuggestionHandler(int limit) {
        this.suggestions = new CategoriesSuggestions();
        this.limit = 0;
        this.categoryDepth = 0;
        this.keyword = null;
        this.categoryId = null;

        this.limit = limit;
    }

    public CategoriesSuggestions getCategoriesSuggestions() {
        return suggestions;
    }

    private StringBuilder charBuffer;

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        charBuffer = new StringBuilder();
        
    	// Nesting example: for <category id="A"><category id="B">, the id A is kept, since B opens
    	// at depth 1; after both close, the depth is back to 0.
    	if (tagMap.containsKey(localName) && tagMap.get(localName).equals(CATEGORY)) {
            if (categoryDepth == 0 ) { // only grab first category id (the very top one)
            	categoryId = atts.getValue(ID);
            }
    		categoryDepth++;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        if (tagMap.containsKey(localName)) {
            switch(tagMap.get(localName)) {
                case CATEGORIES_SUGGESTION:
                    Log.d(TAG, "adding suggestion '" + charBuffer);
                	// The name is taken raw from the buffer; categoryId is null when no category
                	// has opened yet.
                	Suggestion suggestion = new Suggestion(charBuffer.toString(), categoryId);
                    suggestions.add(suggestion);
                    keyword = null;
                	// Cleared after a suggestion outside any category, so the id is kept for every
                	// suggestion inside the same top-level category.
                	if (categoryDepth == 0) {
                	    categoryId = null;
                	}
                    break;

                case KEYWORD:
                    keyword = charBuffer.toString();
                    break;

                case CATEGORY:
                    // Keeps categoryDepth balanced so that the next top-level category records its
                    // own id.
                    --categoryDepth;
                    break;
            }
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length)
            throws SAXException {
        if (charBuffer != null) {
            charBuffer.append(ch, start, length);
        }
    }
}
