/*
 * Reads only start tags: each field element's attributes become a ReplyMetadata, stored in a
 * Hashtable, so document order is lost.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.ReplyMetadata;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the reply-to-ad form: one ReplyMetadata per field element, keyed by the field's name.
 */
public class ReplyTemplateHandler extends DefaultHandler {

	private static final String FIELD_TAG = "field";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String LABEL = "localized-label";
	private static final String USE = "use";

	private final Hashtable<String, ReplyMetadata> fields = new Hashtable<String, ReplyMetadata>();

	public Hashtable<String, ReplyMetadata> getReplyTemplate() {
		return fields;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Hashtable rejects a null key, so fields without a name are skipped; a repeated name
		// replaces the earlier entry.
		if (FIELD_TAG.equals(localName) && attributes.getValue(NAME) != null) {
			// A missing use becomes ""; label and type are passed on as they are, null when
			// absent.
			String use = attributes.getValue(USE);
			fields.put(attributes.getValue(NAME), new ReplyMetadata(attributes.getValue(LABEL),
					attributes.getValue(TYPE), use == null ? "" : use));
		}
	}
}
