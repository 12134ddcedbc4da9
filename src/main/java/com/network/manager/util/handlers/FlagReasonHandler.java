/*
 * Builds a list of flag reasons from a SAX parse of an XML document. startElement gives each
 * element a fresh text buffer, and characters append to it. A closing id-name or localized-name
 * tag stores the buffered text, and a closing reason tag combines the latest pair into a
 * FlagReason. That FlagReason is appended to the list that getReasons returns.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.purchases.FlagReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FlagReasonHandler extends DefaultHandler {

	private static final String ID_NAME_TAG = "id-name";
	private static final String LOCALIZED_NAME_TAG = "localized-name";
	private static final String REASON_TAG = "reason";

	private static final int ID_NAME = 0;
	private static final int LOCALIZED_NAME = 1;
	private static final int REASON = 2;

	/**
	 * Tag names mapped to switch codes; a closing tag not in this map has no effect.
	 */
	private static final HashMap<String, Integer> tagMap = new HashMap<String, Integer>(3);

	static {
		tagMap.put(ID_NAME_TAG, ID_NAME);
		tagMap.put(LOCALIZED_NAME_TAG, LOCALIZED_NAME);
		tagMap.put(REASON_TAG, REASON);
	}

	private List<FlagReason> reasons;
	private StringBuilder charBuffer;

	private String idName;
	private String localizedName;

	public FlagReasonHandler() {
		reasons = new ArrayList<FlagReason>();
	}

	public List<FlagReason> getReasons() {
		return reasons;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Replacing the buffer here keeps text from a previous element out of the next captured
		// value.
		charBuffer = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (tagMap.containsKey(localName)) {
			switch (tagMap.get(localName)) {
				case ID_NAME:
					idName = charBuffer.toString();
					break;
				case LOCALIZED_NAME:
					localizedName = charBuffer.toString();
					break;
				case REASON: {
					// Uses whatever idName and localizedName were set most recently; they are not
					// reset after each reason.
					reasons.add(new FlagReason(idName, localizedName));
					break;
				}
			}
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		// Text that arrives before any start tag is dropped, because no buffer exists yet.
		if (charBuffer != null) {
			charBuffer.append(ch, start, length);
		}
	}
}
