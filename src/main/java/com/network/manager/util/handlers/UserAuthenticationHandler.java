/*
 * Copies the trimmed text of six elements into the public fields of one UserAuthentication,
 * matching each by local name wherever it sits in the reply. The buffer is reset at every start
 * tag and read only when a mapped element closes; other elements are ignored.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.UserAuthentication;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the login reply (user-authentication) into a UserAuthentication. Missing elements keep the
 * model's empty defaults.
 */
public class UserAuthenticationHandler extends DefaultHandler {

	private static final int USER_ID = 0;
	private static final int EMAIL = 1;
	private static final int TOKEN = 2;
	private static final int EXTRA_USER_ID = 3;
	private static final int EXTRA_EMAIL = 4;
	private static final int EXTRA_TOKEN = 5;

	/**
	 * Local name to field code; names match exactly, case included.
	 */
	private static final HashMap<String, Integer> tagMap = new HashMap<String, Integer>(6);
	static {
		tagMap.put("user-id", USER_ID);
		tagMap.put("user-email", EMAIL);
		tagMap.put("user-token", TOKEN);
		tagMap.put("extra-user-id", EXTRA_USER_ID);
		tagMap.put("extra-user-email", EXTRA_EMAIL);
		tagMap.put("extra-user-token", EXTRA_TOKEN);
	}

	private UserAuthentication userAuthentication = new UserAuthentication();
	private StringBuilder charBuffer;

	public UserAuthentication getUserAuthentication() {
		return userAuthentication;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Resetting here keeps one element's text from running into the next.
		charBuffer = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (tagMap.containsKey(localName)) {
			// The text after the element's own start tag; an empty element stores "" and a
			// repeated one overwrites the earlier value.
			String text = charBuffer.toString().trim();
			switch (tagMap.get(localName)) {
				case USER_ID: userAuthentication.userId = text; break;
				case EMAIL: userAuthentication.email = text; break;
				case TOKEN: userAuthentication.token = text; break;
				case EXTRA_USER_ID: userAuthentication.extraUserId = text; break;
				case EXTRA_EMAIL: userAuthentication.extraEmail = text; break;
				case EXTRA_TOKEN: userAuthentication.extraToken = text; break;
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
