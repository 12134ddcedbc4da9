/*
 * Adds one PurchasableFeatureTarget per feature-target start tag, in document order, reading only
 * its name attribute.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.purchases.PurchasableFeatureTarget;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the feature-target elements (name attribute) of GET features.
 */
public class PurchasableFeatureTargetHandler extends DefaultHandler {

	private static final String TARGET_TAG = "feature-target";

	private final ArrayList<PurchasableFeatureTarget> targets = new ArrayList<PurchasableFeatureTarget>();

	public ArrayList<PurchasableFeatureTarget> getTargets() {
		return targets;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Nesting does not matter. Targets without a name are skipped, and repeated names are kept
		// as separate entries.
		if (TARGET_TAG.equals(localName) && attributes.getValue("name") != null) {
			targets.add(new PurchasableFeatureTarget(attributes.getValue("name")));
		}
	}
}
