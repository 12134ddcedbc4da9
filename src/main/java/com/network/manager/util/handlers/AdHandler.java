/*
 * Builds one Ad from the SAX events of an ad element. Each known local tag name maps to an int
 * code, and the handler fills the ad at that tag's start or end. Text is collected per element in
 * charBuffer. Boolean flags set at container start tags (location, region, pictures, video,
 * features, extended info) decide which Ad field a nested leaf fills. For the attributes subtree,
 * the XMLReader's content handler is switched to an AdAttributesHandler. When the ad element ends,
 * the end event goes to the parent handler and the reader is switched back to it.
 */
package com.network.manager.util.handlers;

import android.util.Log;

import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AttributeData;
import com.network.manager.networking.model.SupportedCurrency;
import com.network.manager.networking.model.purchases.SupportedFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AdHandler extends DefaultHandler
{
	private static final String TAG = AdHandler.class.getSimpleName();
	
	/**
	 * Handler that takes the reader back after the ad element ends; when it is null, control is
	 * never handed back.
	 */
	private ContentHandler parentHandler;
	/**
	 * Receives the events of the attributes subtree; the values it collects are copied into the ad
	 * when the attributes element ends.
	 */
	private AdAttributesHandler attributesHandler;
	private XMLReader reader;
	/**
	 * Text of the element most recently started. It is replaced at every start tag, so at an end
	 * tag it holds only the text after the last opening tag, which for a leaf element is its
	 * content.
	 */
	private StringBuilder charBuffer;
	private Ad ad;
	/**
	 * Text of the last value element. The ad-type, currency-iso-code, price-type and ad-status
	 * elements clear it at their start and read it at their end, so their inner value element
	 * supplies the result.
	 */
	private String lastValue;
	/**
	 * Context flags: each is set at a container's start tag and cleared at its end, and tells
	 * later leaf tags which Ad field they fill.
	 */
	private boolean isLocation;
	private boolean isPicture;
    private boolean isRegion;
    private boolean isFeatures;
    private boolean isExtendedInfo;
    /**
     * Set by a property named feed_source inside extended-info; it routes the next value element
     * to the feed source fields and is cleared at that value's end.
     */
    private boolean isAdFeedSource;
    /**
     * Picture hrefs grouped by rel; a new table is made at each pictures start and given to the ad
     * at its end.
     */
    private Hashtable<String, ArrayList<String>> htPictures;
	/**
	 * Plain links, keyed by each link's first attribute value and holding its second; the table is
	 * created only when this field is null.
	 */
	private Hashtable<String, String> htLinks;
	
	/**
	 * True from the pictures start tag until the first picture ends; with keepMinimumPictures it
	 * limits kept links to the first picture.
	 */
	private boolean isFirstPicture;
	/**
	 * When true, only links of the first picture whose rel is in pictureRels are kept; when false,
	 * every picture link is kept.
	 */
	private boolean keepMinimumPictures;
	private int normalImageCount = 0;
	/**
	 * Rels read from NetworkConfig; filled only by the three-argument constructor, the only place
	 * keepMinimumPictures can become true.
	 */
	private HashSet<String> pictureRels;
	private boolean isVideo;
	private boolean isFirstVideo;
	/**
	 * Id parsed from the last accepted video link; given to the ad when the videos element ends.
	 */
	private Integer htVideo;
	private HashSet<String> videoRels;
	/**
	 * Rels rejected outright for video links, on top of the rule that the rel must be numeric.
	 */
	private static final List<String> INVALID_VIDEO_KEYS = Arrays.asList("YOUTUBE");
	/**
	 * Every feature-active name goes into purchasedFeatures; activeFeatures gets only those
	 * counted as displayed, so it is a subset of purchasedFeatures.
	 */
	private HashSet<String> activeFeatures;
	private HashSet<String> purchasedFeatures;

    private static final String LOCALIZED_LABEL = "localized-label";
	private static final int AD = 0;
	private static final String AD_TAG = "ad";
	private static final int AD_TYPE = 1;
	private static final String AD_TYPE_TAG = "ad-type";
	private static final int AMOUNT = 2;
	private static final String AMOUNT_TAG = "amount";
	private static final int CURRENCY_CODE = 3;
	private static final String CURRENCY_CODE_TAG = "currency-iso-code";
	private static final int PRICE_TYPE = 4;
	private static final String PRICE_TYPE_TAG = "price-type";
	private static final int TITLE = 5;
	private static final String TITLE_TAG = "title";
	private static final int DESCRIPTION = 6;
	private static final String DESCRIPTION_TAG = "description";
	private static final int CITY = 7;
	private static final String CITY_TAG = "city";
	private static final int STATE = 8;
	private static final String STATE_TAG = "state";
	private static final int ZIP_CODE = 9;
	private static final String ZIP_CODE_TAG = "zip-code";
	private static final int LONGITUDE = 10;
	private static final String LONGITUDE_TAG = "longitude";
	private static final int LATITUDE = 11;
	private static final String LATITUDE_TAG = "latitude";
	private static final int VALUE = 12;
	private static final String VALUE_TAG = "value";
	private static final int MODIFIED_DATE_TIME = 13;
	private static final String MODIFIED_DATE_TIME_TAG = "modification-date-time";
    private static final int CREATION_DATE_TIME = 35;
    private static final String CREATION_DATE_TIME_TAG = "creation-date-time";
	private static final int START_DATE_TIME = 14;
	private static final String START_DATE_TIME_TAG = "start-date-time";
	private static final int CATEGORY = 15;
	private static final String CATEGORY_TAG = "category";
	private static final int LOCALIZED_NAME = 16;
	private static final String LOCALIZED_NAME_TAG = "localized-name";
	private static final int ATTRIBUTES = 17;
	private static final String ATTRIBUTES_TAG = "attributes";
	private static final int AD_STATUS = 18;
	private static final String AD_STATUS_TAG = "ad-status";
	private static final int LOCATION = 19;
	private static final String LOCATION_TAG = "location";
	private static final int LOCATIONS = 20;
	private static final String LOCATIONS_TAG = "locations";
	private static final int ID_NAME = 21;
	private static final String ID_NAME_TAG = "id-name";
	private static final int LINK = 22;
	private static final String LINK_TAG = "link";
	private static final int PICTURE = 23;
	private static final String PICTURE_TAG = "picture";
	private static final int PICTURES = 24;
	private static final String PICTURES_TAG = "pictures";
	private static final int STREET = 25;
	private static final String STREET_TAG = "street";
	private static final int USER_ID = 26;
	private static final String USER_ID_TAG = "user-id";
	private static final int FULL_ADDRESS = 27;
	private static final String FULL_ADDRESS_TAG = "full-address";
	private static final int NEIGHBORHOOD = 28;
	private static final String NEIGHBORHOOD_TAG = "neighborhood";
	private static final int PHONE = 29;
	private static final String PHONE_TAG = "phone";
	private static final int REGION = 30;
	private static final String REGION_TAG = "region";
	private static final int RANK = 31;
	private static final String RANK_TAG = "rank";
	private static final int VIEW_AD_COUNT = 32;
	private static final String VIEW_AD_COUNT_TAG = "view-ad-count";
	private static final int FEATURES_ACTIVE = 33;
	private static final String FEATURES_ACTIVE_TAG = "features-active";
    private static final int FEATURE_ACTIVE = 34;
    private static final String FEATURE_ACTIVE_TAG = "feature-active";
    private static final int EXTERNAL_REFERENCE_ID = 36;
    private static final String EXTERNAL_REFERENCE_ID_TAG = "ad-external-reference-id";
    private static final int REPLY_TEMPLATE = 37;
    private static final String REPLY_TEMPLATE_TAG = "replyTemplate";
    private static final int VIDEO = 38;
    private static final String VIDEO_TAG = "video";
    private static final int VIDEOS = 39;
    private static final int END_DATE_TIME = 40;
    private static final String END_DATE_TIME_TAG = "end-date-time";
    private static final String EXTENDED_INFO_TAG = "extended-info";
    private static final int EXTENDED_INFO = 41;
    private static final int PROPERTY = 42;
    private static final String PROPERTY_TAG = "property";
    private static final String VIDEOS_TAG = "videos";
	private static final String ID = "id";
	private static final String HREF = "href";
	private static final String REL = "rel";
	private static final String NAME = "name";
	private static final String DISPLAY = "display";
	/**
	 * Maps local tag names to the int codes used by both switches; tags not in the map are
	 * ignored. The codes are distinct but not in declaration order, for example creation-date-time
	 * is 35.
	 */
	private static final HashMap<String, Integer> tagMap;
	static
	{
		tagMap = new HashMap<String, Integer>();
		tagMap.put(AD_TAG, AD);
		tagMap.put(AD_TYPE_TAG, AD_TYPE);
		tagMap.put(AMOUNT_TAG, AMOUNT);
		tagMap.put(CURRENCY_CODE_TAG, CURRENCY_CODE);
		tagMap.put(PRICE_TYPE_TAG, PRICE_TYPE);
		tagMap.put(TITLE_TAG, TITLE);
		tagMap.put(DESCRIPTION_TAG, DESCRIPTION);
		tagMap.put(CITY_TAG, CITY);
		tagMap.put(STATE_TAG, STATE);
		tagMap.put(ZIP_CODE_TAG, ZIP_CODE);
		tagMap.put(LONGITUDE_TAG, LONGITUDE);
		tagMap.put(LATITUDE_TAG, LATITUDE);
		tagMap.put(VALUE_TAG, VALUE);
		tagMap.put(MODIFIED_DATE_TIME_TAG, MODIFIED_DATE_TIME);
		tagMap.put(START_DATE_TIME_TAG, START_DATE_TIME);
		tagMap.put(CATEGORY_TAG, CATEGORY);
		tagMap.put(LOCALIZED_NAME_TAG, LOCALIZED_NAME);
		tagMap.put(ATTRIBUTES_TAG, ATTRIBUTES);
		tagMap.put(AD_STATUS_TAG, AD_STATUS);
		tagMap.put(LOCATION_TAG, LOCATION);
		tagMap.put(LOCATIONS_TAG, LOCATIONS);
		tagMap.put(ID_NAME_TAG, ID_NAME);
		tagMap.put(LINK_TAG, LINK);
		tagMap.put(PICTURE_TAG, PICTURE);
		tagMap.put(PICTURES_TAG, PICTURES);
		tagMap.put(STREET_TAG, STREET);
		tagMap.put(USER_ID_TAG, USER_ID);
		tagMap.put(FULL_ADDRESS_TAG, FULL_ADDRESS);
		tagMap.put(NEIGHBORHOOD_TAG, NEIGHBORHOOD);
		tagMap.put(PHONE_TAG, PHONE);
		tagMap.put(REGION_TAG, REGION);
		tagMap.put(RANK_TAG, RANK);
		tagMap.put(VIEW_AD_COUNT_TAG, VIEW_AD_COUNT);
		tagMap.put(FEATURES_ACTIVE_TAG, FEATURES_ACTIVE);
        tagMap.put(FEATURE_ACTIVE_TAG, FEATURE_ACTIVE);
        tagMap.put(CREATION_DATE_TIME_TAG, CREATION_DATE_TIME);
        tagMap.put(EXTERNAL_REFERENCE_ID_TAG, EXTERNAL_REFERENCE_ID);
        tagMap.put(REPLY_TEMPLATE_TAG, REPLY_TEMPLATE);
        tagMap.put(VIDEO_TAG, VIDEO);
        tagMap.put(VIDEOS_TAG, VIDEOS);
        tagMap.put(END_DATE_TIME_TAG, END_DATE_TIME);
        tagMap.put(EXTENDED_INFO_TAG, EXTENDED_INFO);
        tagMap.put(PROPERTY_TAG, PROPERTY);
	}
	
	/**
	 * Stores the list on the ad being built and releases the attribute handler; does nothing when
	 * no ad exists yet.
	 */
	public void setAttributeList(ArrayList<AttributeData> al)
	{
		if (ad != null) {
			ad.setAttributeDataList(al);
			attributesHandler = null;
		}
	}
	
	/**
	 * The attributes handler gets this handler as its parent. keepMinimumPictures stays false
	 * here, so every picture link is kept.
	 */
	public AdHandler(XMLReader reader, ContentHandler parentHandler)
	{
		this.parentHandler = parentHandler;
		this.reader = reader;
		this.attributesHandler = new AdAttributesHandler(reader, this);
	}
	
	/**
	 * Same as the two-argument form, then loads the list and details rels for pictures and videos
	 * from NetworkConfig.
	 */
	public AdHandler(XMLReader reader, ContentHandler parentHandler, boolean keepMinimumPictures)
	{
        this(reader, parentHandler);
		this.keepMinimumPictures = keepMinimumPictures;
		pictureRels = new HashSet<String>();
        pictureRels.add(NetworkConfig.getInstance().AD_LIST_PICTURE_REL);
        pictureRels.add(NetworkConfig.getInstance().AD_DETAILS_PICTURE_REL);
		videoRels = new HashSet<String>();
        videoRels.add(NetworkConfig.getInstance().AD_LIST_VIDEO_REL);
        videoRels.add(NetworkConfig.getInstance().AD_DETAILS_VIDEO_REL);
	}

	public Ad getAd()
	{
		return this.ad;
	}
	
	/**
	 * Lets a caller supply the Ad to fill, or pass null so the next ad element creates a new one.
	 */
	public void setAd(Ad ad)
	{
		this.ad = ad;
	}
	
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Reset at every start tag so the text of one element never runs into the next.
		charBuffer = new StringBuilder();
		if (tagMap.containsKey(localName)) {
			switch (tagMap.get(localName)) {
			case AD:
				// A preset ad is reused. Its id and currency are replaced; the default currency is
				// overwritten later if the ad has a currency-iso-code or a value label.
				if (ad == null) ad = new Ad();
				ad.setId(attributes.getValue(ID));
				ad.setCurrencyCode(SupportedCurrency.getDefaultCurrencyCode());
				ad.setCurrencySymbol(SupportedCurrency.getDefaultCurrencySymbol());
				break;
			case VALUE:
				// The label is either the feed source name or the currency symbol
				if (attributes != null && attributes.getLength() > 0 && attributes.getValue(LOCALIZED_LABEL) != null) {
					if (isAdFeedSource) {
						ad.setFeedSource(attributes.getValue(LOCALIZED_LABEL));
					}
					else {
						ad.setCurrencySymbol(attributes.getValue(LOCALIZED_LABEL));
					}
				}
				break;
			case CATEGORY:
				if (attributes != null && attributes.getLength() > 0) {
					ad.setCategoryId(attributes.getValue(ID));
				}
				break;
			case LOCATION:
				if (attributes != null && attributes.getLength() > 0) {
					ad.setLocationId(attributes.getValue(ID));
				}
				// Stays set until the location or zip-code element ends, so longitude, latitude
				// and localized-name inside it fill the location fields.
				isLocation = true;
				break;
			case AD_TYPE:
			case CURRENCY_CODE:
			case PRICE_TYPE:
			case AD_STATUS:
				// Cleared so that a missing nested value gives null rather than an earlier
				// element's value.
				lastValue = null;
				break;
			case LINK:
                if (isPicture)
                {
                    String rel = attributes.getValue(REL);
                    // With keepMinimumPictures, only links seen while isFirstPicture is true and
                    // whose rel is in pictureRels are kept. Example: two pictures, each with a
                    // list link and a details link, store two hrefs, one per rel, and none from
                    // the second picture.
                    if (!keepMinimumPictures || isFirstPicture)
                    {
                        if (!keepMinimumPictures || (pictureRels != null && pictureRels.contains(rel))) {
                            // Each rel gets its own list, and hrefs are appended in document
                            // order.
                            if (htPictures.get(rel) == null) {
                                htPictures.put(rel, new ArrayList<String>());
                            }
                            htPictures.get(rel).add(attributes.getValue(HREF));
                        }
                    }
                }
				else if (isVideo)
				{
					String rel = attributes.getValue(REL);
					// A YOUTUBE or non-numeric rel marks the ad as having no video, and this can
					// override an earlier accepted link.
					if (INVALID_VIDEO_KEYS.contains(rel) || !StringUtils.isNumeric(rel)) {
						ad.setHasVideo(false);
					}
					else {
						// The lowercased rel plus a colon is removed from the href and the rest is
						// parsed: rel 3 with href 3:12345 gives 12345. A remainder that is not an
						// integer throws NumberFormatException.
						String videoId = attributes.getValue(HREF).replace(rel.toLowerCase()+":", "").trim();
						htVideo = Integer.valueOf(videoId);
						ad.setHasVideo(true);
					}
				}
				else
				{
					if (htLinks == null) {
						htLinks = new Hashtable<String, String>();
						ad.setLinks(htLinks);
					}
					// The key and value are the link's first and second attributes by position,
					// not by name.
					htLinks.put(attributes.getValue(0), attributes.getValue(1));
				}
				break;
			case PICTURE:
				isPicture = true;
				break;
			case PICTURES:
				isFirstPicture = true;
				htPictures = new Hashtable<String, ArrayList<String>>();
				break;
			case VIDEO:
				isVideo = true;
				break;
			case VIDEOS:
			    isFirstVideo = true;
			    break;
			case REGION:
				isRegion = true;
				break;
			case FEATURES_ACTIVE:
			    isFeatures = true;
			    // New sets for each features-active block, so features of one ad are not carried
			    // into the next.
			    activeFeatures = new HashSet<String>();
                purchasedFeatures = new HashSet<String>();
			    break;
            case FEATURE_ACTIVE:
                String feature_name = attributes.getValue(NAME);
                // A missing display attribute counts as false.
                String isActive = "false";
                if(attributes.getValue(DISPLAY) != null)
                    isActive = attributes.getValue(DISPLAY);
				Log.d(TAG, "ad: " + ad.getId() + " feature: " + feature_name + " display: " + isActive);
                // Example: display true adds the name to both sets. Display false adds it only to
                // purchased, unless the config ignores display and the feature's ignoreDisplay is
                // true, in which case it goes into both.
                if(isActive != null && isActive.equals("true")) {
                    activeFeatures.add(feature_name);
                    purchasedFeatures.add(feature_name);
                }
                else {
                    if (NetworkConfig.getInstance().IGNORE_FEATURE_ACTIVE_DISPLAY && isDisplayIgnoredForFeature(feature_name)) {
                        Log.w(TAG, "ad: " + ad.getId() + " feature: " + feature_name + " ignored display...is active feature");
                        activeFeatures.add(feature_name);
						purchasedFeatures.add(feature_name);
                    }
                    else {
                        purchasedFeatures.add(feature_name);
                    }
                }
                break;
			case ATTRIBUTES:
				// The start event is forwarded first so the new handler sees its own root tag;
				// later events go to it until the reader's content handler is changed again.
				attributesHandler.startElement(uri, localName, qName, attributes);
				reader.setContentHandler(attributesHandler);
				break;
			case EXTENDED_INFO:
			    isExtendedInfo = true;
			    break;
			case PROPERTY:
			    // Only a property named feed_source inside extended-info arms the feed source path
			    // for the next value.
			    if (isExtendedInfo && attributes != null && attributes.getLength() > 0 && attributes.getValue(NAME).equals("feed_source")) {
			        isAdFeedSource = true;
                }
                break;
			}
		}
	}
	
	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException
	{

		if (tagMap.containsKey(localName)) {

			switch (tagMap.get(localName)) {
			case AD:
				// Hands the end tag to the parent so it can collect the ad, then gives the reader
				// back to it.
				if (parentHandler != null) {
					parentHandler.endElement(uri, localName, qName);
					reader.setContentHandler(parentHandler);
				}
				break;
			case AD_TYPE:
				ad.setAdType(lastValue);
				break;
			case AMOUNT:
				// Amounts, currency codes and dates inside features-active belong to the features
				// and must not overwrite the ad's own values.
				if (!isFeatures) {
					ad.setPriceValue(charBuffer.toString());
				}
				break;
			case CURRENCY_CODE:
			    if (!isFeatures) {
			        ad.setCurrencyCode(lastValue);
			    }
				break;
			case PRICE_TYPE:
				ad.setPriceType(lastValue);
				break;	
			case TITLE:
				ad.setTitle(charBuffer.toString());
				break;
			case DESCRIPTION:
				ad.setDescription(charBuffer.toString());
				break;
			case CITY:
				ad.setAddressCity(charBuffer.toString());
				break;
			case STATE:
				ad.setAddressState(charBuffer.toString());
				break;
			case ZIP_CODE:
				ad.setAddressZipCode(charBuffer.toString());
				// The zip-code element also ends the location context, so later coordinates go to
				// the city fields.
				isLocation = false;
				break;
			case LONGITUDE:
				// Coordinates inside a location fill the location fields; outside one they fill
				// the city fields.
				if (isLocation) {
					ad.setLocationLongitude(charBuffer.toString());
				}
				else {
					ad.setCityLongitude(charBuffer.toString());
				}
				break;
			case LATITUDE:
				if (isLocation) {
					ad.setLocationLatitude(charBuffer.toString());
				}
				else {
					ad.setCityLatitude(charBuffer.toString());
				}
				break;
			case VALUE:
			    if (isAdFeedSource)
                {
                    ad.setFeedSourceGATag(charBuffer.toString());
                    isAdFeedSource = false;
                }
			    // Kept for the enclosing ad-type, currency-iso-code, price-type or ad-status end
			    // tag.
			    lastValue = charBuffer.toString();
			    break;
			case MODIFIED_DATE_TIME:
				ad.setModificationDateTime(charBuffer.toString());
				break;
            case CREATION_DATE_TIME:
            // Creation and start dates share one field, so whichever ends later wins.
            case START_DATE_TIME:
                if (!isFeatures) {
	                ad.setStartDateTime(charBuffer.toString());
                }
                break;
            case END_DATE_TIME:
                if (!isFeatures) {
	                ad.setEndDateTime(charBuffer.toString());
                }
                break;
			case CATEGORY:
				break;
			case LOCALIZED_NAME:
				// Inside a location but not a region, the name is the location's; any other
				// localized-name, including one inside a region, becomes the category name.
				if (isLocation && !isRegion) {
					ad.setLocationLocalizedName(charBuffer.toString());
				}
				else {
					ad.setCategoryName(charBuffer.toString());
				}
				break;
			case ATTRIBUTES:
				// Copies everything the attributes handler collected for this subtree into the ad.
				ad.setAttributes(attributesHandler.getAttributes());
				ad.setAttributesContent(attributesHandler.getAttributesContent());
				ad.setAttributesTypes(attributesHandler.getAttributesTypes());
				ad.setAttributesSubTypes(attributesHandler.getAttributesSubTypes());
				ad.setAttributesStartValues(attributesHandler.getAttributesStartValues());
				ad.setAttributesEndValues(attributesHandler.getAttributesEndValues());
				ad.setAttributesNames(attributesHandler.getAttributeNames());
				break;
			case AD_STATUS:
				ad.setStatus(lastValue);
				break;
			case LOCATION:
				isLocation = false;
				break;
			case PICTURE:
				// Clearing the flag here means only the first picture counts as first.
				isFirstPicture = false;
				isPicture = false;
				break;
			case PICTURES:
				isFirstPicture = false;
				ad.setPictures(htPictures);
				break;
			case VIDEO:
				isFirstVideo = false;
				isVideo = false;
				break;
			case VIDEOS:
			    isFirstVideo = false;
			    // Holds the id from the last accepted video link; if no link was accepted, the
			    // ad's video id is left as it was.
			    if (htVideo != null) {
                    ad.setVideoId(htVideo);
                }
			    break;
			case STREET:
				ad.setAddressStreet(charBuffer.toString());
				break;
			case USER_ID:
				ad.setUserId(charBuffer.toString());
				break;
			case FULL_ADDRESS:
				ad.setLocationName(charBuffer.toString());
				break;
			case NEIGHBORHOOD:
				ad.setNeighborhood(charBuffer.toString());
				break;
			case REGION:
				isRegion = false;
				break;
			case PHONE:
				ad.setPhoneNumber(charBuffer.toString());
				break;
			case RANK:
				ad.setAdRank(charBuffer.toString());
				break;
			case VIEW_AD_COUNT:
				ad.setAdViewCount(charBuffer.toString());
				break;
			case FEATURES_ACTIVE:
			    isFeatures = false;
                ad.setActiveFeatures(activeFeatures);
                ad.setPurchasedFeatures(purchasedFeatures);
			    break;
            case EXTERNAL_REFERENCE_ID:
                ad.setExternalReferenceId(charBuffer.toString());
                break;
            case REPLY_TEMPLATE:
                ad.setReplyTemplateName(charBuffer.toString());
                break;
            case EXTENDED_INFO:
                isExtendedInfo = false;
                break;
			}
		}
	}
	
	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException
	{
		// Null only before the first start tag.
		if (charBuffer != null) {
			charBuffer.append(ch, start, length);
		}
	}

	/**
	 * Looks the feature up in NetworkConfig's promoted features by case-insensitive apiName and
	 * returns the first match's ignoreDisplay. A null or empty list, or no match, gives false.
	 */
	private boolean isDisplayIgnoredForFeature(String featureName) {
        ArrayList<SupportedFeature> promotedFeaturesArray = NetworkConfig.getInstance().getPromoteFeatureData();
        if (promotedFeaturesArray == null || promotedFeaturesArray.size() == 0) return false;
        for (SupportedFeature feature : promotedFeaturesArray) {
            if (feature.apiName.equalsIgnoreCase(featureName)) return feature.ignoreDisplay;
        }
        return false;
    }
}
