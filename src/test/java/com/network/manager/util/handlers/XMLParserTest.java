/*
 * Feeds XMLParser small replies written as strings, with their elements under the prefixes
 * declared in NS. It then checks the model objects that each parse method builds: ad lists and ad
 * details, category and location trees, login and profile replies, category attribute metadata and
 * error text. xml() adds the XML declaration and encodes the reply as UTF-8. setUp gives
 * NetworkConfig the application context before any parse, and the location test takes its root id
 * from NetworkConfig.
 */
package com.network.manager.util.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AdList;
import com.network.manager.networking.model.Category;
import com.network.manager.networking.model.CategoryMetadata;
import com.network.manager.networking.model.Location;
import com.network.manager.networking.model.UserAuthentication;
import com.network.manager.networking.model.UserProfile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The parsing rules the app rests on, from replies of the shapes the server sends (prefixed
 * elements, matched by local name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XMLParserTest {

	/**
	 * Added to each reply's root element so that every prefix used below is bound.
	 */
	private static final String NS = " xmlns:ad=\"urn:ad\" xmlns:types=\"urn:types\" xmlns:cat=\"urn:cat\""
			+ " xmlns:loc=\"urn:loc\" xmlns:attr=\"urn:attr\" xmlns:pic=\"urn:pic\" xmlns:user=\"urn:user\"";

	private static InputStream xml(String s) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + s).getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void setUp() {
		NetworkConfig.setAppContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void adListKeepsPagingCountAndEveryAd() throws Exception {
		// Worked: numFound gives a total of 42 while only two ads are parsed, so the paging count
		// comes from numFound and not from the list size.
		AdList list = XMLParser.parseAdListResponse(xml("<ad:ads" + NS + "><types:numFound>42</types:numFound>"
				+ "<ad:ad id=\"1\"><ad:title>Bike</ad:title></ad:ad>"
				+ "<ad:ad id=\"2\"><ad:title>Sofa</ad:title></ad:ad></ad:ads>"), true);

		assertEquals(42, list.getTotalAds());
		assertEquals(2, list.getAdList().size());
		assertEquals("2", list.getAdList().get(1).getId());
		assertEquals("Sofa", list.getAdList().get(1).getTitle());
	}

	@Test
	public void adDetailReadsPriceAllPicturesAndAttributesThenTheRestOfTheAd() throws Exception {
		// Price type, currency and amount are read from nested value elements. The currency is the
		// element text "CAD", not its label "$", and the amount stays the string "120.0".
		Ad ad = XMLParser.parseAdDetailResponse(xml("<ad:ad" + NS + " id=\"7\"><ad:title>Bike</ad:title>"
				+ "<ad:price><types:price-type><types:value>SPECIFIED_AMOUNT</types:value></types:price-type>"
				+ "<types:currency-iso-code><types:value localized-label=\"$\">CAD</types:value></types:currency-iso-code>"
				+ "<types:amount>120.0</types:amount></ad:price>"
				+ "<attr:attributes>"
				+ "<attr:attribute name=\"forsaleby\" type=\"ENUM\" localized-label=\"For Sale By\"><attr:value localized-label=\"Owner\">ownr</attr:value></attr:attribute>"
				+ "<attr:attribute name=\"year\" type=\"NUMBER\" sub-type=\"RANGE\" localized-label=\"Year\"><attr:value>2001</attr:value><attr:value>2005</attr:value></attr:attribute>"
				+ "</attr:attributes>"
				+ "<pic:pictures><pic:picture><pic:link rel=\"normal\" href=\"http://h/1n\"/><pic:link rel=\"large\" href=\"http://h/1l\"/></pic:picture>"
				+ "<pic:picture><pic:link rel=\"normal\" href=\"http://h/2n\"/></pic:picture></pic:pictures>"
				+ "<ad:phone>555-0101</ad:phone></ad:ad>"), new Ad());

		assertEquals("7", ad.getId());
		assertEquals("SPECIFIED_AMOUNT", ad.getPriceType());
		assertEquals("CAD", ad.getCurrencyCode());
		assertEquals("120.0", ad.getPriceValue());
		// Pictures are keyed by their link rel: two "normal" links from the two pictures and one
		// "large" link from the first.
		assertEquals(2, ad.getPictures().get("normal").size());
		assertEquals("http://h/1l", ad.getPictures().get("large").get(0));
		// Attributes are keyed by their localized label. One map holds the value's label "Owner",
		// others its text "ownr", the attribute name and its type.
		assertEquals("Owner", ad.getAttributes().get("For Sale By"));
		assertEquals("ownr", ad.getAttributesContent().get("For Sale By"));
		assertEquals("forsaleby", ad.getAttributesNames().get("For Sale By"));
		assertEquals("ENUM", ad.getAttributesTypes().get("For Sale By"));
		// A range attribute's two values go to the start and end maps: 2001 and 2005.
		assertEquals("2001", ad.getAttributesStartValues().get("Year"));
		assertEquals("2005", ad.getAttributesEndValues().get("Year"));
		// after </attributes> the reader is back with the ad handler
		assertEquals("555-0101", ad.getPhoneNumber());
	}

	@Test
	public void categoriesTreeIsFlattenedWithParents() throws Exception {
		List<Category> categories = XMLParser.parseCategoryResponse(xml("<cat:categories" + NS + ">"
				+ "<cat:category id=\"0\"><cat:localized-name>All</cat:localized-name>"
				+ "<cat:category id=\"10\"><cat:localized-name>Buy and Sell</cat:localized-name>"
				+ "<cat:category id=\"11\"><cat:localized-name>Bikes</cat:localized-name></cat:category>"
				+ "</cat:category></cat:category></cat:categories>"));

		// Worked: three nested categories come back as a flat list of three with the deepest,
		// "11", first. Its parent id and parent name come from the enclosing "10", which comes
		// second with parent "0" and one child.
		assertEquals(3, categories.size());
		Category bikes = categories.get(0);
		assertEquals("11", bikes.getCategoryId());
		assertEquals("10", bikes.getParentId());
		assertEquals("Buy and Sell", bikes.getParentCategoryName());
		assertEquals("0", categories.get(1).getParentId());
		assertEquals(1, categories.get(1).getChildCount());
	}

	@Test
	public void locationsTreeHangsUnderTheRootLocation() throws Exception {
		List<Location> locations = XMLParser.parseLocations(xml("<loc:locations" + NS + ">"
				+ "<loc:location id=\"100\"><loc:localized-name>British Columbia</loc:localized-name>"
				+ "<loc:location id=\"101\"><loc:localized-name>Vancouver</loc:localized-name>"
				+ "<loc:longitude>-123.1</loc:longitude><loc:latitude>49.2</loc:latitude></loc:location>"
				+ "</loc:location></loc:locations>"), false);

		Location root = locations.get(0);
		// The parser puts a root location first, with NetworkConfig's LOCATIONS_PARENT_ROOT id,
		// and the top-level "100" hangs under it.
		assertEquals(NetworkConfig.getInstance().LOCATIONS_PARENT_ROOT, root.getLocationId());
		// The remaining locations are found by id, since no order among them is asserted.
		Location vancouver = null, bc = null;
		for (Location l : locations) {
			if ("101".equals(l.getLocationId())) vancouver = l;
			if ("100".equals(l.getLocationId())) bc = l;
		}
		assertEquals("100", vancouver.getParentId());
		// Coordinates are kept as text: latitude "49.2" as written.
		assertEquals("49.2", vancouver.getLatitude());
		assertEquals(root.getLocationId(), bc.getParentId());
	}

	@Test
	public void loginResultCarriesTokenAndChatCredentials() throws Exception {
		UserAuthentication auth = XMLParser.parseUserAuthenticationSuccess(xml("<user:user-authentication" + NS + ">"
				+ "<user:user-id>1001</user:user-id><user:user-email>ann@example.com</user:user-email>"
				+ "<user:user-token>t0k</user:user-token><user:extra-user-id>5001</user:extra-user-id>"
				+ "<user:extra-user-token>qb</user:extra-user-token></user:user-authentication>"));

		assertEquals("1001", auth.userId);
		assertEquals("ann@example.com", auth.email);
		assertEquals("t0k", auth.token);
		assertEquals("5001", auth.extraUserId);
		assertEquals("qb", auth.extraToken);
		// The extra email is missing from the reply and comes back as an empty string, not null.
		assertEquals("", auth.extraEmail);
	}

	@Test
	public void userProfileAndProfileList() throws Exception {
		UserProfile profile = XMLParser.parseUserInformationRequest(xml("<user:user-profile" + NS + " id=\"1001\">"
				+ "<user:user-id>1001</user:user-id><user:user-display-name>Ann</user:user-display-name>"
				+ "<user:user-email>ann@example.com</user:user-email><user:user-tagline>Hi</user:user-tagline>"
				+ "<pic:pictures><pic:picture><pic:link rel=\"normal\" href=\"http://h/p.png\"/></pic:picture></pic:pictures>"
				+ "<user:user-follower-count>2</user:user-follower-count><user:user-ad-count>x</user:user-ad-count>"
				+ "<user:extra-user-id>5001</user:extra-user-id></user:user-profile>"));

		assertEquals("1001", profile.getUserId());
		assertEquals("Ann", profile.getDisplayName());
		assertEquals("Hi", profile.getUserTagline());
		// The picture URL is taken from the "normal" link.
		assertEquals("http://h/p.png", profile.getProfilePictureUrl());
		// Worked: "2" parses to a follower count of 2, and the unparsable ad count "x" gives 0
		// instead of an exception. The extra user id "5001" comes back as the number 5001.
		assertEquals(2, profile.getFollowerCount());
		assertEquals(0, profile.getUserAdCount());
		assertEquals(5001, profile.getQbUserId());

		List<UserProfile> list = XMLParser.parseUserProfileList(xml("<user:user-profiles" + NS + ">"
				+ "<user:user-profile><user:user-id>1</user:user-id></user:user-profile>"
				+ "<user:user-profile><user:user-id>2</user:user-id></user:user-profile></user:user-profiles>"));
		assertEquals(2, list.size());
		assertEquals("2", list.get(1).getUserId());
		// A profile-list reply given to the single-profile parser gives null.
		assertNull(XMLParser.parseUserInformationRequest(xml("<user:user-profiles" + NS + "/>")));
	}

	@Test
	public void dependentValuesForAnAttributeTheCategoryLacksAreSkipped() throws Exception {
		CategoryMetadata metadata = XMLParser.parseAttributes("174", xml("<ad:ad" + NS + "><attr:attributes>"
				+ "<attr:attribute name=\"make\" type=\"ENUM\" localized-label=\"Make\" write=\"required\">"
				+ "<types:supported-value localized-label=\"Ford\">ford</types:supported-value></attr:attribute>"
				+ "<attr:dependent-attribute dependent-name=\"model\"><attr:dependent-attribute write=\"required\">"
				+ "<attr:dependent-supported-value><types:supported-value>ford</types:supported-value>"
				+ "<types:supported-value localized-label=\"F-150\">f150</types:supported-value>"
				+ "</attr:dependent-supported-value></attr:dependent-attribute></attr:dependent-attribute>"
				+ "<attr:attribute name=\"year\" type=\"INTEGER\" localized-label=\"Year\" write=\"optional\"/>"
				+ "</attr:attributes></ad:ad>"), true);

		// Worked: the dependent values for "model" name an attribute that category "174" does not
		// define, so they are skipped. Only "make" and "year" remain, in document order.
		assertEquals(2, metadata.attributesList.size());
		assertEquals("make", metadata.attributesList.get(0).getName());
		assertEquals("year", metadata.attributesList.get(1).getName());
	}

	@Test
	public void errorTextJoinsTheMessages() throws Exception {
		// The messages are joined with a newline and nothing after the last one; this root has no
		// prefix and needs no NS.
		assertEquals("You need to pay for this ad\nTitle too short", XMLParser.parsePostAdErrorResponse(
				xml("<api-error><message>You need to pay for this ad</message><message>Title too short</message></api-error>")));
	}
}
