/*
 * Walks the features reply as a small state machine. Group and name are remembered at each feature
 * start, and each option start creates and stores an entry at once. Later value and amount end
 * tags fill in the open option. Flags record whether the parser is inside feature-duration, period
 * or currency-iso-code, and these decide what a value means.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.purchases.PurchasableFeature;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads feature elements (group and name attributes) with their options: one PurchasableFeature
 * per option, or one per feature without options. Inside feature-duration the first value is the
 * duration and the value inside period its unit; inside feature-price the value inside
 * currency-iso-code is the currency and amount the price.
 */
public class PurchasableFeatureHandler extends DefaultHandler {

	private static final int FEATURE = 0;
	private static final int OPTION = 1;
	private static final int DURATION = 2;
	private static final int PERIOD = 3;
	private static final int PRICE = 4;
	private static final int CURRENCY = 5;
	private static final int VALUE = 6;
	private static final int AMOUNT = 7;

	private static final HashMap<String, Integer> tagMap = new HashMap<String, Integer>(8);
	static {
		tagMap.put("feature", FEATURE);
		tagMap.put("option", OPTION);
		tagMap.put("feature-duration", DURATION);
		tagMap.put("period", PERIOD);
		tagMap.put("feature-price", PRICE);
		tagMap.put("currency-iso-code", CURRENCY);
		tagMap.put("value", VALUE);
		tagMap.put("amount", AMOUNT);
	}

	private final ArrayList<PurchasableFeature> features = new ArrayList<PurchasableFeature>();
	private String group;
	private String name;
	private PurchasableFeature option;
	/**
	 * Reset at each feature start and set by its first option, so the feature end knows whether to
	 * add a bare entry.
	 */
	private boolean hasOptions;
	private boolean inDuration;
	private boolean inPeriod;
	private boolean inCurrency;
	private StringBuilder charBuffer;

	public ArrayList<PurchasableFeature> getFeatures() {
		return features;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		charBuffer = new StringBuilder();
		if (tagMap.containsKey(localName)) {
			switch (tagMap.get(localName)) {
				case FEATURE:
					group = attributes.getValue("group");
					name = attributes.getValue("name");
					hasOptions = false;
					break;
				case OPTION:
					hasOptions = true;
					// The option is listed before its values are read and is filled in place; a
					// feature with two options gives two entries sharing its group and name.
					option = new PurchasableFeature(group, name);
					features.add(option);
					break;
				case DURATION: inDuration = true; break;
				case PERIOD: inPeriod = true; break;
				case CURRENCY: inCurrency = true; break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (tagMap.containsKey(localName)) {
			// Computed for every mapped end tag, though only value and amount use it. Because each
			// start tag resets the buffer, it is the closing element's own text when that element
			// has no children.
			String text = charBuffer.toString().trim();
			switch (tagMap.get(localName)) {
				case FEATURE:
					if (!hasOptions) {
						features.add(new PurchasableFeature(group, name));
					}
					option = null;
					break;
				case OPTION: option = null; break;
				case DURATION: inDuration = false; break;
				case PERIOD: inPeriod = false; break;
				case CURRENCY: inCurrency = false; break;
				case VALUE:
					if (option == null)
						break;
					// period is tested first so that a value in a period within feature-duration
					// sets the unit, not the duration. A value in none of the three is ignored.
					if (inPeriod)
						option.setDurationUnit(text);
					else if (inDuration)
						option.setDuration(text);
					else if (inCurrency)
						option.setCurrencyCode(text);
					break;
				case AMOUNT:
					if (option != null)
						option.setAmount(text);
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
