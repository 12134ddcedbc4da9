/*
 * Builds a list of delete reasons while a SAX parser reads an XML document. Each element start
 * clears a shared text buffer, and characters fill it. When an id-name or localized-name element
 * closes, its buffered text is stored. When a reason element closes, the latest stored pair
 * becomes a DeleteReason appended to the list returned by getReasons, after one fixed word in the
 * name is swapped for another.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.DeleteReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DeleteReasonHandler extends DefaultHandler {

	private static final String ID_NAME_TAG = "id-name";
	private static final String LOCALIZED_NAME_TAG = "localized-name";
	private static final String REASON_TAG = "reason";

	private static final int ID_NAME = 0;
	private static final int LOCALIZED_NAME = 1;
	private static final int REASON = 2;

	private static final String WORD_FOR_REPLACE = "Kijiji";
	private static final String WORD_REPLACE = "Tradeloop";

	/**
	 * Maps the three handled tag names to switch codes; endElement ignores any other closing tag.
	 */
	private static final HashMap<String, Integer> tagMap = new HashMap<String, Integer>(3);

	static {
		tagMap.put(ID_NAME_TAG, ID_NAME);
		tagMap.put(LOCALIZED_NAME_TAG, LOCALIZED_NAME);
		tagMap.put(REASON_TAG, REASON);
	}

	private List<DeleteReason> reasons;
	private StringBuilder charBuffer;

	private String idName;
	private String localizedName;

	public DeleteReasonHandler() {
		reasons = new ArrayList<DeleteReason>();
	}

	public List<DeleteReason> getReasons() {
		return reasons;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(tagMap.containsKey(localName)){
			switch(tagMap.get(localName)){
				case ID_NAME:
					idName = charBuffer.toString();
					break;
				case LOCALIZED_NAME:
					localizedName = charBuffer.toString();
					break;
				// Child elements close first, so idName and localizedName hold their latest text;
				// neither is cleared between reasons.
				case REASON:{
					// Replace the service name in the reason text with the app's own name
					if(localizedName.contains(WORD_FOR_REPLACE)){
						localizedName = localizedName.replace(WORD_FOR_REPLACE,WORD_REPLACE);
					}
					reasons.add(new DeleteReason(idName,localizedName));
					break;
				}
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Each start tag replaces the buffer, so a closing tag sees only the text read since the
		// most recent start tag.
		charBuffer = new StringBuilder();
	}

	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		// The buffer is null until the first start tag, so any text before it is dropped.
		if (charBuffer != null) {
			charBuffer.append(ch, start, length);
		}
	}
}
