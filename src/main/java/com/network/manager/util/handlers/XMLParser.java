/*
 * Offers one static entry point per API reply. Each one creates the handler for that reply, runs a
 * new SAX reader over the stream and returns what the handler built. Nothing is shared between
 * calls, so each handler and reader serve a single parse. Handlers that take a reader in their
 * constructor get the very reader that then parses, since a handler such as AdAttributesHandler
 * sets that reader's content handler mid-parse. The other handlers go through the two-argument
 * parse, which makes its own reader. ParserConfigurationException, SAXException and IOException
 * reach the caller unchanged.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AdList;
import com.network.manager.networking.model.AppNotification;
import com.network.manager.networking.model.CategoriesSuggestions;
import com.network.manager.networking.model.Category;
import com.network.manager.networking.model.CategoryMetadata;
import com.network.manager.networking.model.Counter;
import com.network.manager.networking.model.DeleteReason;
import com.network.manager.networking.model.Location;
import com.network.manager.networking.model.PostUserProfileImage;
import com.network.manager.networking.model.Profile;
import com.network.manager.networking.model.RateLimitInfo;
import com.network.manager.networking.model.ReplyMetadata;
import com.network.manager.networking.model.SearchSuggestions;
import com.network.manager.networking.model.UserAuthentication;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.networking.model.UserSignUp;
import com.network.manager.networking.model.alerts.Alert;
import com.network.manager.networking.model.alerts.AlertList;
import com.network.manager.networking.model.purchases.FlagReason;
import com.network.manager.networking.model.purchases.Order;
import com.network.manager.networking.model.purchases.PaymentMethodBase;
import com.network.manager.networking.model.purchases.PurchasableFeature;
import com.network.manager.networking.model.purchases.PurchasableFeatureTarget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses the API's XML replies with the SAX handlers of this package. The reader is
 * namespace-aware because every handler matches elements by local name.
 */
public final class XMLParser {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private XMLParser() {
	}

	private static XMLReader newReader() throws ParserConfigurationException, SAXException {
		// A new factory and reader per call, so no parser state or setting carries over between
		// replies.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Without namespace support a SAX reader may pass an empty localName. Handlers that test
		// only localName, such as UserProfileHandler, would then match nothing; DescriptionParser
		// falls back to qName for that case.
		factory.setNamespaceAware(true);
		return factory.newSAXParser().getXMLReader();
	}

	private static void parse(XMLReader reader, ContentHandler handler, InputStream is) throws SAXException, IOException {
		// The handler must be set before parsing starts. A handler may replace it on the same
		// reader mid-document, and later events then go to the new one.
		reader.setContentHandler(handler);
		// With no encoding set on the InputSource, the parser works it out from the stream's byte
		// order mark or XML declaration.
		reader.parse(new InputSource(is));
	}

	private static void parse(ContentHandler handler, InputStream is) throws ParserConfigurationException, SAXException, IOException {
		// For handlers that never see the reader; the reader made here is dropped after the parse.
		parse(newReader(), handler, is);
	}

	/**
	 * The list handler keeps only the first picture of each ad whatever the kind of list, so
	 * isSearch does not change the parse.
	 */
	public static AdList parseAdListResponse(InputStream is, boolean isSearch) throws ParserConfigurationException, SAXException, IOException {
		// The reader is made first because AdListHandler is built with it.
		XMLReader reader = newReader();
		AdListHandler handler = new AdListHandler(reader);
		parse(reader, handler, is);
		return handler.getAdList();
	}

	/** Fills ad (or a new Ad when null) from an ad element and returns it. */
	public static Ad parseAdDetailResponse(InputStream is, Ad ad) throws ParserConfigurationException, SAXException, IOException {
		XMLReader reader = newReader();
		AdHandler handler = new AdHandler(reader, null);
		handler.setAd(ad);
		parse(reader, handler, is);
		return handler.getAd();
	}

	public static AdList parseAdStatsResponse(InputStream is, AdList adList) throws ParserConfigurationException, SAXException, IOException {
		AdStatsHandler handler = new AdStatsHandler();
		// adList goes to the handler before parsing, and the result is whatever list the handler
		// holds afterwards.
		handler.setAdList(adList);
		parse(handler, is);
		return handler.getAdList();
	}

	public static Alert parseAlert(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		XMLReader reader = newReader();
		AlertHandler handler = new AlertHandler(reader, null);
		parse(reader, handler, is);
		return handler.getAlert();
	}

	public static AlertList parseAlertList(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		XMLReader reader = newReader();
		AlertListHandler handler = new AlertListHandler(reader);
		parse(reader, handler, is);
		return handler.getAlertList();
	}

	/** categoryId names the category the metadata describes; the metadata itself does not hold it. */
	public static CategoryMetadata parseAttributes(String categoryId, InputStream is, boolean post) throws ParserConfigurationException, SAXException, IOException {
		MetadataHandler handler = new MetadataHandler(post);
		parse(handler, is);
		return handler.getMetadata();
	}

	public static CategoriesSuggestions parseCategoriesSuggestion(InputStream is, int limit) throws ParserConfigurationException, SAXException, IOException {
		CategoriesSuggestionHandler handler = new CategoriesSuggestionHandler(limit);
		parse(handler, is);
		return handler.getCategoriesSuggestions();
	}

	public static List<Category> parseCategoryResponse(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		CategoryHandler handler = new CategoryHandler();
		parse(handler, is);
		return handler.getCategoryList();
	}

	public static Counter parseCounter(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		XMLReader reader = newReader();
		CounterHandler handler = new CounterHandler(reader);
		parse(reader, handler, is);
		return handler.getCounter();
	}

	/** The reply of a profile write is the stored user-profile document. */
	public static Profile parseCreateProfileSuccess(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		// The stream is read by UserProfileHandler, and only the first profile's email is copied
		// into a new Profile; every other field of the reply is dropped.
		UserProfile userProfile = parseUserInformationRequest(is);
		Profile profile = new Profile();
		// A reply with no profile field gives a Profile whose email was never set, rather than
		// null.
		if (userProfile != null)
			profile.setEmail(userProfile.getEmail());
		return profile;
	}

	public static List<DeleteReason> parseDeleteAdReasons(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		DeleteReasonHandler handler = new DeleteReasonHandler();
		parse(handler, is);
		return handler.getReasons();
	}

	public static List<FlagReason> parseFlagReasons(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		FlagReasonHandler handler = new FlagReasonHandler();
		parse(handler, is);
		return handler.getReasons();
	}

	/** The handler builds the complete tree whatever the kind of request, so chunked does not change the parse. */
	public static List<Location> parseLocations(InputStream is, boolean chunked) throws ParserConfigurationException, SAXException, IOException {
		LocationHandler handler = new LocationHandler();
		parse(handler, is);
		return handler.getLocationData();
	}

	public static ArrayList<AppNotification> parseNotificationsResponse(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		XMLReader reader = newReader();
		NotificationListHandler handler = new NotificationListHandler(reader);
		parse(reader, handler, is);
		return handler.getNotificationList();
	}

	public static Order parsePayFlowErrorResponse(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		// An error reply of the pay flow comes back as an Order, the same type parsePurchaseOrder
		// returns.
		PayFlowErrorHandler handler = new PayFlowErrorHandler();
		parse(handler, is);
		return handler.getOrder();
	}

	public static ArrayList<PaymentMethodBase> parsePaymentMethods(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		PaymentMethodHandler handler = new PaymentMethodHandler();
		parse(handler, is);
		// Methods come in document order; entries without a numeric id are left out.
		return handler.getPaymentMethods();
	}

	/** The text of the message elements of an api-error reply ("" when there are none). */
	public static String parsePostAdErrorResponse(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		// A malformed reply throws SAXException rather than returning an empty message.
		ApiErrorHandler handler = new ApiErrorHandler();
		parse(handler, is);
		return handler.getMessage();
	}

	public static PostUserProfileImage parsePostUserProfileImageSuccess(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		PostUserProfileImageHandler handler = new PostUserProfileImageHandler();
		parse(handler, is);
		return handler.getPostUserProfileImage();
	}

	public static ArrayList<PurchasableFeature> parsePurchasableFeatures(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		PurchasableFeatureHandler handler = new PurchasableFeatureHandler();
		parse(handler, is);
		return handler.getFeatures();
	}

	public static ArrayList<PurchasableFeatureTarget> parsePurchasableFeatureGroups(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		PurchasableFeatureTargetHandler handler = new PurchasableFeatureTargetHandler();
		parse(handler, is);
		return handler.getTargets();
	}

	public static Order parsePurchaseOrder(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		OrderHandler handler = new OrderHandler();
		parse(handler, is);
		return handler.getOrder();
	}

	public static RateLimitInfo parseRateLimitInfo(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		RateLimitHandler handler = new RateLimitHandler();
		parse(handler, is);
		// On a successful parse this is the handler's one RateLimitInfo; elements missing from the
		// reply leave its fields as constructed.
		return handler.getRateLimitInfo();
	}

	public static Hashtable<String, ReplyMetadata> parseReplyTemplate(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		ReplyTemplateHandler handler = new ReplyTemplateHandler();
		parse(handler, is);
		// Keyed by field name; the Hashtable keeps no document order.
		return handler.getReplyTemplate();
	}

	public static SearchSuggestions parseSearchSuggestion(InputStream is, int limit) throws ParserConfigurationException, SAXException, IOException {
		// limit caps the number of kept suggestions in document order; empty keywords do not count
		// toward it.
		SearchSuggestionHandler handler = new SearchSuggestionHandler(limit);
		parse(handler, is);
		return handler.getSearchSuggestions();
	}

	public static UserAuthentication parseUserAuthenticationSuccess(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		// Fields absent from the reply keep UserAuthentication's defaults; a reply with none of
		// the six elements still returns an object, not null.
		UserAuthenticationHandler handler = new UserAuthenticationHandler();
		parse(handler, is);
		return handler.getUserAuthentication();
	}

	public static UserProfile parseUserInformationRequest(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		UserProfileHandler handler = new UserProfileHandler();
		parse(handler, is);
		// Returns the first profile only, or null when the reply held no profile field;
		// parseUserProfileList returns them all.
		return handler.getUserProfile();
	}

	public static List<UserProfile> parseUserProfileList(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		UserProfileHandler handler = new UserProfileHandler();
		parse(handler, is);
		// Fields outside any user-profile element form one implicit profile, so a bare
		// single-profile reply gives a list of one.
		return handler.getUserProfiles();
	}

	public static UserSignUp parseUserSignUpSuccess(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		UserSignUpHandler handler = new UserSignUpHandler();
		parse(handler, is);
		// The UserSignUp is returned even when neither element was present; in that case no setter
		// has been called on it.
		return handler.getUserSignUp();
	}
}
