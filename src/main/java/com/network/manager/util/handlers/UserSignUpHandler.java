/*
 * Stores the trimmed text of user-id and email elements into one UserSignUp, matching by local
 * name wherever they sit in the reply.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.UserSignUp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the user-registration reply: the new user's id and email.
 */
public class UserSignUpHandler extends DefaultHandler {

	private static final String USER_ID_TAG = "user-id";
	private static final String EMAIL_TAG = "email";

	private final UserSignUp userSignUp = new UserSignUp();
	private StringBuilder charBuffer;

	public UserSignUp getUserSignUp() {
		return userSignUp;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Reset on every start tag, so each element's text starts fresh.
		charBuffer = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A repeated element overwrites the earlier value and an empty one sets ""; when an
		// element is missing, its setter is never called.
		if (USER_ID_TAG.equals(localName)) {
			userSignUp.setUserId(charBuffer.toString().trim());
		} else if (EMAIL_TAG.equals(localName)) {
			userSignUp.setEmail(charBuffer.toString().trim());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (charBuffer != null) {
			charBuffer.append(ch, start, length);
		}
	}
}
