/*
 * Collects the rel and href of link elements into one PostUserProfileImage, using start tags
 * alone; no element text is read.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.PostUserProfileImage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the picture reply of an upload: each link's rel (thumbnail, normal, large...) and href.
 */
public class PostUserProfileImageHandler extends DefaultHandler {

	private static final String LINK_TAG = "link";
	private static final String REL = "rel";
	private static final String HREF = "href";

	private final PostUserProfileImage image = new PostUserProfileImage();

	public PostUserProfileImage getPostUserProfileImage() {
		return image;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// A link counts wherever it is nested. One without rel is skipped, and a missing href is
		// passed on as null.
		if (LINK_TAG.equals(localName) && attributes.getValue(REL) != null) {
			image.addUrlImage(attributes.getValue(REL), attributes.getValue(HREF));
		}
	}
}
