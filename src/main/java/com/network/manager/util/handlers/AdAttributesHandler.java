/*
 * Creates a fresh set of seven tables each time an attributes element opens, so every getter
 * returns null until one has opened. The state of one attribute (key, subType, values, labels) is
 * set when it opens and grows with each value. It is written out and cleared when the attribute
 * closes. Value text comes from a character buffer that every start tag resets. Elements outside
 * the three mapped names only reset that buffer.
 */
package com.network.manager.util.handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the attributes element of an ad on behalf of AdHandler, which hands it the reader at the
 * opening tag; at the closing tag the reader goes back to the AdHandler, which then collects the
 * tables. Every table is keyed by the attribute's localized label (its name when it has none), in
 * document order for getAttributes(). An attribute with several values shows them joined by ", ";
 * a RANGE sub-type takes its first value as start and its second as end.
 */
public class AdAttributesHandler extends DefaultHandler {

	private static final String RANGE = "RANGE";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String SUB_TYPE = "sub-type";
	private static final String LOCALIZED_LABEL = "localized-label";

	private static final int ATTRIBUTES = 0;
	private static final int ATTRIBUTE = 1;
	private static final int VALUE = 2;

	/**
	 * Maps the local names this handler reacts to onto switch codes; lookups are case-sensitive.
	 */
	private static final HashMap<String, Integer> tagMap = new HashMap<String, Integer>(3);
	static {
		tagMap.put("attributes", ATTRIBUTES);
		tagMap.put("attribute", ATTRIBUTE);
		tagMap.put("value", VALUE);
	}

	private final XMLReader reader;
	private final AdHandler adHandler;

	private LinkedHashMap<String, String> attributes;
	private Hashtable<String, String> attributesContent;
	private Hashtable<String, String> attributesTypes;
	private Hashtable<String, String> attributesSubTypes;
	private Hashtable<String, String> attributesStartValues;
	private Hashtable<String, String> attributesEndValues;
	private Hashtable<String, String> attributeNames;

	private String key;
	private String subType;
	private String valueLabel;
	/**
	 * values and labels run in parallel, one entry per value element; values is null outside an
	 * attribute, so value elements there are ignored.
	 */
	private ArrayList<String> values;
	private ArrayList<String> labels;
	private StringBuilder charBuffer;

	public AdAttributesHandler(XMLReader reader, AdHandler adHandler) {
		this.reader = reader;
		this.adHandler = adHandler;
	}

	public LinkedHashMap<String, String> getAttributes() {
		return attributes;
	}

	public Hashtable<String, String> getAttributesContent() {
		return attributesContent;
	}

	public Hashtable<String, String> getAttributesTypes() {
		return attributesTypes;
	}

	public Hashtable<String, String> getAttributesSubTypes() {
		return attributesSubTypes;
	}

	public Hashtable<String, String> getAttributesStartValues() {
		return attributesStartValues;
	}

	public Hashtable<String, String> getAttributesEndValues() {
		return attributesEndValues;
	}

	public Hashtable<String, String> getAttributeNames() {
		return attributeNames;
	}

	/**
	 * Hashtable rejects null keys and values with a NullPointerException, so optional XML
	 * attributes are stored only when present.
	 */
	private static void putIfSet(Hashtable<String, String> table, String key, String value) {
		if (key != null && value != null)
			table.put(key, value);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Reset on every start tag, so a value's text is what follows its own start tag; in a
		// value with child elements only the text after the last child's start tag is kept.
		charBuffer = new StringBuilder();
		if (tagMap.containsKey(localName)) {
			switch (tagMap.get(localName)) {
				case ATTRIBUTES:
					attributes = new LinkedHashMap<String, String>();
					attributesContent = new Hashtable<String, String>();
					attributesTypes = new Hashtable<String, String>();
					attributesSubTypes = new Hashtable<String, String>();
					attributesStartValues = new Hashtable<String, String>();
					attributesEndValues = new Hashtable<String, String>();
					attributeNames = new Hashtable<String, String>();
					break;
				case ATTRIBUTE:
					String name = atts.getValue(NAME);
					// With neither localized-label nor name the key is null and nothing is stored
					// for that attribute. A later attribute with the same key overwrites the
					// entries it sets, and in the LinkedHashMap it keeps the first one's position.
					key = atts.getValue(LOCALIZED_LABEL) != null ? atts.getValue(LOCALIZED_LABEL) : name;
					subType = atts.getValue(SUB_TYPE);
					values = new ArrayList<String>();
					labels = new ArrayList<String>();
					putIfSet(attributeNames, key, name);
					putIfSet(attributesTypes, key, atts.getValue(TYPE));
					putIfSet(attributesSubTypes, key, subType);
					break;
				case VALUE:
					valueLabel = atts.getValue(LOCALIZED_LABEL);
					break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (tagMap.containsKey(localName)) {
			switch (tagMap.get(localName)) {
				case VALUE:
					if (values != null) {
						String text = charBuffer.toString().trim();
						values.add(text);
						// A value without its own localized-label shows its text: values "1" and
						// "2" with labels "Red" and none give display "Red, 2" and content "1, 2".
						labels.add(valueLabel != null ? valueLabel : text);
					}
					break;
				case ATTRIBUTE:
					if (key != null && values != null) {
						// The sub-type matches in any case. Values "10" and "20" give start "10",
						// end "20" and display "10 - 20". A single "10" gives end "" and display
						// "10 - ". A range with no values falls to the plain join, which is empty.
						if (RANGE.equalsIgnoreCase(subType) && values.size() > 0) {
							String start = values.get(0);
							String end = values.size() > 1 ? values.get(1) : "";
							attributesStartValues.put(key, start);
							attributesEndValues.put(key, end);
							attributes.put(key, start + " - " + end);
						} else {
							attributes.put(key, join(labels));
						}
						attributesContent.put(key, join(values));
					}
					// Clearing both makes the next attribute start from nothing and turns stray
					// value elements into no-ops.
					key = null;
					values = null;
					break;
				case ATTRIBUTES:
					// AdHandler reads the tables at its own ATTRIBUTES end, then keeps parsing the ad.
					reader.setContentHandler(adHandler);
					// This handler received the end tag, so AdHandler sees it only through this
					// direct call.
					adHandler.endElement(uri, localName, qName);
					break;
			}
		}
	}

	private static String join(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(s);
		}
		return sb.toString();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (charBuffer != null) {
			charBuffer.append(ch, start, length);
		}
	}
}
