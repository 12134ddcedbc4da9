/*
 * Builds a GET request to the category-suggestion path that asks the server to include categories
 * for a keyword, then turns the XML reply into a CategoriesSuggestions object. The stored result
 * size is used only when parsing, where it is handed to the parser.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.CategoriesSuggestions;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class GetCategoriesSuggestionRequest extends ClassifiedsApi<CategoriesSuggestions> {

	private String keyword;
	private int resultSize;

	public GetCategoriesSuggestionRequest(String keyword, int resultSize) {
		super();

		init("GET", ClassifiedsApiConstants.getInstance().apiVersion); // $NON-NLS-1$
		url += NetworkConfig.getInstance().CATEGORY_SUGGESTION_PATH;

		this.keyword = keyword;
		this.resultSize = resultSize;

		httpURLParameters.put("provideCategories", "true");
		// Uses the single-argument URLEncoder.encode, which encodes with the platform default
		// charset, so a keyword such as "red bike" is sent as "red+bike".
		httpURLParameters.put("q", URLEncoder.encode(keyword));
	}

	public String getKeyword() {
		return keyword;
	}

	@Override
	public CategoriesSuggestions processReply() throws ParserConfigurationException, SAXException, IOException {

		CategoriesSuggestions result = XMLParser.parseCategoriesSuggestion(getResultStream(), this.resultSize);
		// Closed only after the parser has read the whole reply.
		getResultStream().close();

		return result;
	}
}
