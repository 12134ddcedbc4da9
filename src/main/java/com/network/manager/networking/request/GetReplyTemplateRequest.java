/*
 * Fetches the reply-to-ad metadata with a GET, optionally for a named template, and parses the XML
 * into a table of ReplyMetadata keyed by string.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.ReplyMetadata;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class GetReplyTemplateRequest extends ClassifiedsApi<Hashtable<String, ReplyMetadata>> {

	public GetReplyTemplateRequest(String template) {
		super();

		init("GET", ClassifiedsApiConstants.getInstance().apiVersion); // $NON-NLS-1$
		url += "replies/reply-to-ad/metadata"; //$NON-NLS-1$

		// The template is appended without encoding; "basic" gives ".../metadata?template=basic",
		// and null adds no query.
		if (template != null) {
			url += "?template=" + template; //$NON-NLS-1$
		}
	}

	@Override
	public Hashtable<String, ReplyMetadata> processReply() throws ParserConfigurationException, SAXException,
			IOException {
		// Parse the result stream
		Hashtable<String, ReplyMetadata> result = XMLParser.parseReplyTemplate(getResultStream());
		// Closed after the parser has consumed the reply.
		getResultStream().close();

		return result;
	}
}
