/*
 * Tracks the keyword and category id of the open suggestion and, when it closes, adds a Suggestion
 * to the list handed to SearchSuggestions in the constructor. Both values are reset at each
 * suggestion start, so nothing carries over from one suggestion to the next.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.SearchSuggestions;
import com.network.manager.networking.model.Suggestion;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one Suggestion per suggestion element from its keyword and the id of its category, if
 * any; suggestions beyond the limit are dropped.
 */
public class SearchSuggestionHandler extends DefaultHandler {

	private static final String ID = "id";

	private static final int SUGGESTION = 0;
	private static final int KEYWORD = 1;
	private static final int CATEGORY = 2;

	private static final HashMap<String, Integer> tagMap = new HashMap<String, Integer>(3);
	static {
		tagMap.put("suggestion", SUGGESTION);
		tagMap.put("keyword", KEYWORD);
		tagMap.put("category", CATEGORY);
	}

	private final SearchSuggestions suggestions = new SearchSuggestions();
	private final ArrayList<Suggestion> list = new ArrayList<Suggestion>();
	private final int limit;
	private String keyword;
	private String categoryId;
	private StringBuilder charBuffer;

	public SearchSuggestionHandler(int limit) {
		this.limit = limit;
		suggestions.setSuggestions(list);
	}

	public SearchSuggestions getSearchSuggestions() {
		return suggestions;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		charBuffer = new StringBuilder();
		if (tagMap.containsKey(localName)) {
			switch (tagMap.get(localName)) {
				case SUGGESTION:
					keyword = null;
					categoryId = null;
					break;
				case CATEGORY:
					// The first category carrying an id attribute sets the id, and later ones
					// leave it alone. It stays null when no category inside the suggestion has
					// one.
					if (categoryId == null) {
						categoryId = attributes.getValue(ID);
					}
					break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (tagMap.containsKey(localName)) {
			switch (tagMap.get(localName)) {
				case KEYWORD:
					// If a suggestion has several keyword elements, the last one wins.
					keyword = charBuffer.toString().trim();
					break;
				case SUGGESTION:
					// With limit 3 and five suggestions, the first three are kept, and a limit of
					// 0 or below keeps none. Empty or missing keywords are dropped without using
					// up the limit.
					if (keyword != null && keyword.length() > 0 && list.size() < limit) {
						list.add(new Suggestion(keyword, categoryId));
					}
					break;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (charBuffer != null) {
			charBuffer.append(ch, start, length);
		}
	}
}
