/*
 * Gathers the text of message elements from SAX events, matched by local name wherever they sit in
 * the reply.
 */
package com.network.manager.util.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of the message elements of an api-error reply, one per line.
 */
public class ApiErrorHandler extends DefaultHandler {

	private static final String MESSAGE_TAG = "message";

	private final StringBuilder messages = new StringBuilder();
	private StringBuilder charBuffer;

	public String getMessage() {
		return messages.toString();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Reset on every start tag, so a message's text is what follows its own start tag.
		charBuffer = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (MESSAGE_TAG.equals(localName)) {
			// The newline goes only before the second and later messages, so a single message has
			// no line break and a reply without any gives an empty string.
			if (messages.length() > 0)
				messages.append('\n');
			messages.append(charBuffer.toString().trim());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (charBuffer != null) {
			charBuffer.append(ch, start, length);
		}
	}
}
