/*
 * Copies the trimmed text of action, message and value elements, wherever they sit, into the
 * fields of one RateLimitInfo.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.RateLimitInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the evaluation reply (action, message, value) into a RateLimitInfo; what is missing keeps
 * the blocking default.
 */
public class RateLimitHandler extends DefaultHandler {

	private final RateLimitInfo info = new RateLimitInfo();
	private StringBuilder charBuffer;

	public RateLimitInfo getRateLimitInfo() {
		return info;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		charBuffer = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The buffer is reset at every start tag, so this is the text after the most recent one. A
		// repeated element overwrites the earlier value, and an empty element sets "".
		String text = charBuffer.toString().trim();
		if ("action".equals(localName)) {
			info.action = text;
		} else if ("message".equals(localName)) {
			info.message = text;
		} else if ("value".equals(localName)) {
			info.value = text;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (charBuffer != null) {
			charBuffer.append(ch, start, length);
		}
	}
}
