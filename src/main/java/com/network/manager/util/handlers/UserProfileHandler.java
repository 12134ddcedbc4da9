/*
 * Maps profile element names to setters on a current UserProfile, which current() creates on first
 * need and appends to the list. A user-profile start tag drops the current profile so a new one
 * begins. Its end tag drops it again, so a field after it goes to yet another profile. A picture
 * element opens a UserPicture on the current profile and gathers the link elements inside it.
 * Counts are parsed as integers, and bad input keeps the old value.
 */
package com.network.manager.util.handlers;

import android.util.Log;

import com.network.manager.networking.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads user-profile elements (a single profile or a user-profiles list) into UserProfiles. The
 * element names are those of the user-profile body the app writes, plus the read-only fields.
 */
public class UserProfileHandler extends DefaultHandler {

	private static final String TAG = UserProfileHandler.class.getSimpleName();

	private static final int USER_PROFILE = 0;
	private static final int USER_ID = 1;
	private static final int USER_NAME = 2;
	private static final int DISPLAY_NAME = 3;
	private static final int NICKNAME = 4;
	private static final int PHONE_NUMBER = 5;
	private static final int EMAIL = 6;
	private static final int TAGLINE = 7;
	private static final int PHOTO_URL = 8;
	private static final int PICTURE = 9;
	private static final int LINK = 10;
	private static final int FOLLOWING_COUNT = 11;
	private static final int FOLLOWER_COUNT = 12;
	private static final int ACHIEVEMENT_COUNT = 13;
	private static final int AD_COUNT = 14;
	private static final int EXTRA_USER_ID = 15;
	private static final int REGISTRATION_DATE = 16;
	private static final int GREATEST_ACHIEVEMENT = 17;

	/**
	 * Case-sensitive local-name lookup; names outside this table only reset the text buffer.
	 */
	private static final HashMap<String, Integer> tagMap = new HashMap<String, Integer>(18);
	static {
		tagMap.put("user-profile", USER_PROFILE);
		tagMap.put("user-id", USER_ID);
		tagMap.put("user-name", USER_NAME);
		tagMap.put("user-display-name", DISPLAY_NAME);
		tagMap.put("user-nickname", NICKNAME);
		tagMap.put("user-phone-number", PHONE_NUMBER);
		tagMap.put("user-email", EMAIL);
		tagMap.put("user-tagline", TAGLINE);
		tagMap.put("user-photo-url", PHOTO_URL);
		tagMap.put("picture", PICTURE);
		tagMap.put("link", LINK);
		tagMap.put("user-following-count", FOLLOWING_COUNT);
		tagMap.put("user-follower-count", FOLLOWER_COUNT);
		tagMap.put("user-achievement-count", ACHIEVEMENT_COUNT);
		tagMap.put("user-ad-count", AD_COUNT);
		tagMap.put("extra-user-id", EXTRA_USER_ID);
		tagMap.put("user-registration-date", REGISTRATION_DATE);
		tagMap.put("user-greatest-achievement", GREATEST_ACHIEVEMENT);
	}

	private final List<UserProfile> profiles = new ArrayList<UserProfile>();
	/**
	 * The profile being filled; null before the first field and after each user-profile end.
	 */
	private UserProfile profile;
	/**
	 * The open picture; it is non-null only between a picture's start and end tags, so link
	 * elements elsewhere are ignored.
	 */
	private UserProfile.UserPicture picture;
	private StringBuilder charBuffer;

	/** The first profile read, or null when the reply held none. */
	public UserProfile getUserProfile() {
		return profiles.isEmpty() ? null : profiles.get(0);
	}

	public List<UserProfile> getUserProfiles() {
		return profiles;
	}

	/** Profile fields outside a user-profile element belong to one implicit profile. */
	private UserProfile current() {
		if (profile == null) {
			profile = new UserProfile();
			profiles.add(profile);
		}
		return profile;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Reset at every start tag, so a field's text is what follows its own start tag.
		charBuffer = new StringBuilder();
		if (tagMap.containsKey(localName)) {
			switch (tagMap.get(localName)) {
				case USER_PROFILE:
					// Dropping the profile first keeps fields that came before this element, which
					// made an implicit profile, out of this one; such a reply yields two entries.
					profile = null;
					current();
					break;
				case PICTURE:
					// One picture holds the links of every size of the photo.
					picture = current().new UserPicture();
					current().getPictures().setUserPicture(picture);
					break;
				case LINK:
					// Links without rel are skipped; href is passed on even when absent.
					if (picture != null && attributes.getValue("rel") != null) {
						picture.addLink(attributes.getValue("rel"), attributes.getValue("href"));
					}
					break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (tagMap.containsKey(localName)) {
			String text = charBuffer.toString().trim();
			switch (tagMap.get(localName)) {
				// The user-profile element's own text is not stored; only the profile reference is
				// cleared.
				case USER_PROFILE: profile = null; break;
				case USER_ID: current().setUserId(text); break;
				case USER_NAME: current().setUserName(text); break;
				case DISPLAY_NAME: current().setDisplayName(text); break;
				case NICKNAME: current().setUserNickname(text); break;
				case PHONE_NUMBER: current().setPhoneNumer(text); break;
				case EMAIL: current().setEmail(text); break;
				case TAGLINE: current().setUserTagline(text); break;
				case PHOTO_URL: current().setProfilePictureUrl(text); break;
				case PICTURE: picture = null; break;
				// The current count is the fallback: "12" stores 12, while "" or "n/a" logs a
				// warning and leaves the count as it was.
				case FOLLOWING_COUNT: current().setFollowingCount(toInt(text, current().getFollowingCount())); break;
				case FOLLOWER_COUNT: current().setFollowerCount(toInt(text, current().getFollowerCount())); break;
				case ACHIEVEMENT_COUNT: current().setAchievementCount(toInt(text, current().getAchievementCount())); break;
				case AD_COUNT: current().setUserAdCount(toInt(text, current().getUserAdCount())); break;
				case EXTRA_USER_ID: current().setQbUserId(text); break;
				case REGISTRATION_DATE: current().setUserRegistrationDate(text); break;
				case GREATEST_ACHIEVEMENT: current().setGreatestAchievement(text); break;
			}
		}
	}

	/**
	 * Integer.parseInt also rejects values past the int range; the text is already trimmed by the
	 * caller.
	 */
	private static int toInt(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			Log.w(TAG, "not a count: '" + text + "'");
			return fallback;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (charBuffer != null) {
			charBuffer.append(ch, start, length);
		}
	}
}
