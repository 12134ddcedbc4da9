/*
 * Wraps a settable list of search-box suggestions; the getter returns the stored list itself, so
 * callers share and can change it.
 */
package com.network.manager.networking.model;

import java.util.ArrayList;

/**
 * Keyword suggestions for the search box.
 */
public class SearchSuggestions {
	private ArrayList<Suggestion> suggestions;

	public ArrayList<Suggestion> getSuggestions() {
		return suggestions;
	}

	public void setSuggestions(ArrayList<Suggestion> suggestions) {
		this.suggestions = suggestions;
	}
}
