/*
 * Builds a CategoryMetadata from a SAX stream of category XML. startElement reads XML attributes
 * and resets per-element state, characters gathers element text, and endElement turns that text
 * and the collected option lists into metadata fields. Supported values are gathered into two
 * parallel lists, their text and their localized labels. The enclosing attribute, price-type,
 * ad-type or sort-type element claims both lists when it closes. Attributes that name a parent are
 * also indexed by name, so a later dependent-attribute block can attach per-value option lists to
 * them.
 */
package com.network.manager.util.handlers;

import android.util.Log;

import com.network.manager.networking.AttributesList;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.AttributeData;
import com.network.manager.networking.model.CategoryMetadata;
import com.network.manager.networking.model.DependentAttributeData;
import com.network.manager.networking.model.PriceRangeAttribute;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Custom SAX handler to parse NetworkConfig category metadata XML info
 */
public class MetadataHandler extends DefaultHandler
{

    private static final String TAG = MetadataHandler.class.getSimpleName();

    /**
     * Result object, created in the constructor and filled in place; getMetadata returns this same
     * instance, so reading it before the parse ends shows partial data.
     */
    private CategoryMetadata metadata;
    /**
     * Holds only attributes that declared a parent-name, keyed both by their exact name and by its
     * lowercase form, so dependent-attribute lookups can match either spelling.
     */
    private HashMap<String, AttributeData> dependentAttributeMap;
    /**
     * True from a dependent-supported-value start tag until the end of the next supported-value;
     * that supported-value's text becomes dsvKey instead of an option.
     */
    private boolean inDSV = false;
    /**
     * Fixed in the constructor: when true, required options are read from the write XML attribute,
     * and when false from search-param.
     */
    private boolean postAd = false;

    /* TAGS */
    private static final String AD_TAG = "ad",
            PRICE_TAG = "price",
            PRICETYPE_TAG = "price-type",
            PRICETYPE_SEARCH_TAG = "priceType",
            PRICEFREQUENCY_TAG = "price-frequency",
            ATTRIBUTE_TAG = "attribute",
            DEPENDENT_ATTRIBUTE_TAG = "dependent-attribute",
            DEPENDENT_ATTRIBUTES_TAG = "dependent-attributes",
            SUPPORTED_VALUE_TAG = "supported-value",
            DEPENDANT_SUPPORTED_VALUE_TAG = "dependent-supported-value",
            ATTRIBUTES_TAG = "attributes",
            MIN_PRICE_TAG = "minPrice",
            MAX_PRICE_TAG = "maxPrice",
            SORT_TYPE_TAG = "sortType",
            AD_TYPE_TAG = "ad-type",
            AD_TYPE_SEARCH_TAG = "adType",
            TITLE_TYPE_TAG = "title",
            DESCRIPTION_TYPE_TAG = "description",
            AMOUNT_TYPE_TAG = "amount",
            ADDRESS_TAG = "ad-address",
            FULL_ADDRESS_TAG = "full-address",
            STREET_TAG = "street",
            ZIP_TAG = "zip-code",
            PHONE_TAG = "phone",
            EMAIL_TAG = "email",
            SIZE_MIN_TAG = "size-min",
            SIZE_MAX_TAG = "size-max",
            DIGITS_INTEGER = "digits-integer",
            DIGITS_FRACTION = "digits-fraction";

    /* ATTRIBUTES */
    private static final String NAME = "name",
            TYPE = "type",
            SUB_TYPE = "sub-type",
            LOCALIZED_LABEL = "localized-label",
            SEARCH_STYLE = "search-style",
            SEARCH_PARAM = "search-param",
            WRITE = "write",
            PARENT_NAME = "parent-name",
            DEPENDENT_NAME = "dependent-name";

    /* Tag mnemonics (used for switch statement) */
    private static final int AD = 0,
            PRICE = 1,
            PRICE_TYPE = 2,
            PRICEFREQUENCE = 3,
            ATTRIBUTE = 4,
            ATTRIBUTES = 5,
            SUPPORTED_VALUE = 6,
            DEPENDENT_ATTRIBUTE = 7,
            DEPENDENT_SUPPORTED_VALUE = 8,
            DEPENDENT_ATTRIBUTES = 9,
            MIN_PRICE = 10,
            MAX_PRICE = 11,
            SORT_TYPE = 12,
            AD_TYPE = 13,
            TITLE_TYPE = 14,
            DESCRIPTION_TYPE = 15,
            AMOUNT_TYPE = 16,
            ADDRESS = 17,
            FULL_ADDRESS = 18,
            STREET = 19,
            ZIP = 20,
            PHONE = 21,
            EMAIL = 22;

    /**
     * Maps a local element name to its mnemonic; names missing from it are ignored by both the
     * start and end handlers. Two names can share a mnemonic: price-type and priceType both map to
     * PRICE_TYPE, and ad-type and adType both map to AD_TYPE, so both spellings go through one
     * case.
     */
    private static HashMap<String, Integer> tagMap = new HashMap<>(19);


    static
    {
        tagMap.put(AD_TAG, AD);
        tagMap.put(PRICE_TAG, PRICE);
        tagMap.put(PRICETYPE_TAG, PRICE_TYPE);
        tagMap.put(PRICETYPE_SEARCH_TAG, PRICE_TYPE);
        tagMap.put(PRICEFREQUENCY_TAG, PRICEFREQUENCE);
        tagMap.put(ATTRIBUTE_TAG, ATTRIBUTE);
        tagMap.put(ATTRIBUTES_TAG, ATTRIBUTES);
        tagMap.put(SUPPORTED_VALUE_TAG, SUPPORTED_VALUE);
        tagMap.put(DEPENDENT_ATTRIBUTE_TAG, DEPENDENT_ATTRIBUTE);
        tagMap.put(DEPENDANT_SUPPORTED_VALUE_TAG, DEPENDENT_SUPPORTED_VALUE);
        tagMap.put(DEPENDENT_ATTRIBUTES_TAG, DEPENDENT_ATTRIBUTES);
        tagMap.put(MIN_PRICE_TAG, MIN_PRICE);
        tagMap.put(MAX_PRICE_TAG, MAX_PRICE);
        tagMap.put(SORT_TYPE_TAG, SORT_TYPE);
        tagMap.put(AD_TYPE_TAG, AD_TYPE);
        tagMap.put(AD_TYPE_SEARCH_TAG, AD_TYPE);
        tagMap.put(TITLE_TYPE_TAG, TITLE_TYPE);
        tagMap.put(DESCRIPTION_TYPE_TAG, DESCRIPTION_TYPE);
        tagMap.put(AMOUNT_TYPE_TAG, AMOUNT_TYPE);
        tagMap.put(ADDRESS_TAG, ADDRESS);
        tagMap.put(FULL_ADDRESS_TAG, FULL_ADDRESS);
        tagMap.put(STREET_TAG, STREET);
        tagMap.put(ZIP_TAG, ZIP);
        tagMap.put(PHONE_TAG, PHONE);
        tagMap.put(EMAIL_TAG, EMAIL);
    }

    // temp data
    private StringBuilder charBuffer;
    /**
     * Parallel lists for the element being built: optionsList holds supported-value text and
     * optionsListDisplayString holds their localized-label values, in document order. After being
     * handed off they are set to null rather than cleared, so lists already stored in metadata are
     * not changed later.
     */
    private ArrayList<String> optionsList, optionsListDisplayString;
    /**
     * Attribute open between its start and end tags; the attribute end handler uses it without a
     * null check.
     */
    private AttributeData currentAttribute;
    /**
     * The attribute found by dependent-name, and the DependentAttributeData just attached to it;
     * currentDAD stays null when the lookup failed, and the matching end tags then store nothing.
     */
    private AttributeData currentDependentAttribute;
    private DependentAttributeData currentDAD;

    /**
     * requiredOption comes from a dependent-attribute that has no dependent-name, and dsvKey from
     * the first supported-value after a dependent-supported-value; both are cleared at the end of
     * a dependent-attribute once a key has been seen.
     */
    private String requiredOption, dsvKey;


    /**
     * Object Constructor
     *
     * @param post whether or not we are looking at category metadata for POST
     */
    public MetadataHandler(boolean post)
    {
        super();
        postAd = post;
        metadata = new CategoryMetadata();
        // Created here so the attribute and minPrice handlers can add to it without null checks.
        metadata.attributesList = new AttributesList();
        dependentAttributeMap = new HashMap<>();
    }

    public CategoryMetadata getMetadata()
    {
        return metadata;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Text is collected only since the most recent start tag, so the text read at an end tag
        // is whatever followed the last start of any element; this suits leaf elements such as
        // supported-value.
        charBuffer = new StringBuilder();

        if (tagMap.containsKey(localName))
        {
            switch (tagMap.get(localName))
            {
                case ATTRIBUTE:
                    // Clearing the lists keeps values collected for an earlier element from
                    // leaking into this attribute.
                    optionsList = null;
                    optionsListDisplayString = null;
                    String name = attributes.getValue(NAME);
                    currentAttribute = new AttributeData();
                    currentAttribute.setName(name);
                    currentAttribute.setType(attributes.getValue(TYPE));
                    currentAttribute.setSubType(attributes.getValue(SUB_TYPE));
                    currentAttribute.setDisplayString(attributes.getValue(LOCALIZED_LABEL));
                    currentAttribute.setSearchStyle(attributes.getValue(SEARCH_STYLE));
                    // The XML attribute read depends on the constructor flag: write when posting,
                    // search-param when searching.
                    currentAttribute.setRequiredOption(attributes.getValue(postAd ? WRITE : SEARCH_PARAM));

                    String dependentParent = attributes.getValue(PARENT_NAME);
                    if (dependentParent != null)
                    {
                        currentAttribute.setDependentParent(attributes.getValue(PARENT_NAME));

                        // add to map for DAD purposes
                        dependentAttributeMap.put(name, currentAttribute);
                        // Stored twice so the lowercase retry in the dependent-attribute case also
                        // finds it; an attribute named CarMake is found by dependent-name CarMake
                        // directly, and by CARMAKE through its lowercase form carmake.
                        dependentAttributeMap.put(name.toLowerCase(), currentAttribute);
                    }
                    break;

                case DEPENDENT_ATTRIBUTE:
                    String depName = attributes.getValue(DEPENDENT_NAME);

                    // A dependent-attribute without a dependent-name only records the required
                    // option for the current dependent value; one with a name starts a new
                    // DependentAttributeData for the named attribute.
                    if (depName == null || depName.equals(""))
                        requiredOption = attributes.getValue(postAd ? WRITE : SEARCH_PARAM);
                    else
                    {
                        currentDAD = null;
                        // Tries the exact name first, then its lowercase form; the attribute must
                        // already have been parsed with a parent-name, or nothing is attached and
                        // currentDAD stays null.
                        currentDependentAttribute = dependentAttributeMap.get(depName);
                        if (currentDependentAttribute == null)
                            currentDependentAttribute = dependentAttributeMap.get(depName.toLowerCase());
                        if (currentDependentAttribute != null)
                        {
                            currentDAD = new DependentAttributeData();
                            // This is the same object already added to attributesList, so
                            // attaching here updates the parsed metadata directly; a later block
                            // naming the same attribute replaces this data with a new instance.
                            currentDependentAttribute.setDependentAttributeData(currentDAD);
                        }
                    }
                    break;

                case SUPPORTED_VALUE:
                    // Inside a dependent-supported-value, the first supported-value is the key
                    // rather than an option, so its label is not recorded.
                    if (!inDSV)
                    {
                        if (optionsListDisplayString == null)
                            optionsListDisplayString = new ArrayList<>();
                        // A missing localized-label adds null, which keeps this list index-aligned
                        // with optionsList.
                        optionsListDisplayString.add(attributes.getValue(LOCALIZED_LABEL));
                    }
                    break;

                case DEPENDENT_SUPPORTED_VALUE:
                    // Starts a fresh option group for the next dependent value; the previous
                    // group's lists were already stored by reference.
                    optionsList = null;
                    optionsListDisplayString = null;
                    inDSV = true;
                    break;

                case PRICE_TYPE:
                    optionsList = null;
                    optionsListDisplayString = null;
                    // Both XML attributes are read whatever the post flag says.
                    metadata.priceTypeSupported = attributes.getValue(WRITE);
                    metadata.priceTypeSearchSupported = attributes.getValue(SEARCH_PARAM);
                    break;

                case SORT_TYPE:
                    optionsList = null;
                    optionsListDisplayString = null;
                    break;

                case AD_TYPE:
                    optionsList = null;
                    optionsListDisplayString = null;
                    metadata.adTypeSupported = attributes.getValue(WRITE);
                    metadata.adTypeSearchSupported = attributes.getValue("search-param");
                    break;

                case MIN_PRICE:
                    // Adds a PriceRangeAttribute only when minPrice carries a search-param other
                    // than unsupported; a missing search-param adds nothing.
                    if (attributes.getValue(SEARCH_PARAM) != null
                            && !"unsupported".equals(attributes.getValue(SEARCH_PARAM)))
                    {
                        metadata.attributesList.add(new PriceRangeAttribute());
                    }
                    break;

                case ADDRESS:
                    metadata.addressSupported = attributes.getValue(WRITE);
                    Log.d(TAG, "addressSupported " + metadata.addressSupported);
                    break;

                case FULL_ADDRESS:
                    // when the config makes an address mandatory for posting,
                    // always mark the full address as "required"
                    if(NetworkConfig.getInstance().ADDRESS_FOR_POST_MANDATORY)
                        metadata.fullAddressSupported = "required";
                    else
                        metadata.fullAddressSupported = attributes.getValue(WRITE);

                    Log.d(TAG, "fullAddressSupported " + metadata.fullAddressSupported);
                    break;

                case STREET:
                    metadata.streetSupported = attributes.getValue(WRITE);
                    Log.d(TAG, "streetSupported " + metadata.streetSupported);
                    break;

                case ZIP:
                    metadata.zipSupported = attributes.getValue(WRITE);
                    Log.d(TAG, "zipSupported " + metadata.zipSupported);
                    break;

                case PHONE:
                    metadata.phoneSupported = attributes.getValue(WRITE);
                    Log.d(TAG, "phoneSupported " + metadata.phoneSupported);
                    break;

                case EMAIL:
                    metadata.emailSupported = attributes.getValue(WRITE);
                    Log.d(TAG, "emailSupported " + metadata.emailSupported);
                    break;

                case TITLE_TYPE:
                    try
                    {
                        // parseInt throws on a missing or non-numeric value, and the catch only
                        // logs it; if size-max fails, the size-min value already assigned stays in
                        // place.
                        metadata.minTitleLength = Integer.parseInt(attributes.getValue(SIZE_MIN_TAG));
                        metadata.maxTitleLength = Integer.parseInt(attributes.getValue(SIZE_MAX_TAG));
                        Log.d(TAG, "title min=" + metadata.minTitleLength + " max=" + metadata.maxTitleLength);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "bad min/max title length", e);
                    }

                    break;

                case DESCRIPTION_TYPE:
                    try
                    {
                        // Same pattern as the title: a failure in the second parse leaves the
                        // first field set and the second unchanged.
                        metadata.minDescriptionLength = Integer.parseInt(attributes.getValue(SIZE_MIN_TAG));
                        metadata.maxDescriptionLength = Integer.parseInt(attributes.getValue(SIZE_MAX_TAG));
                        Log.d(TAG, "description: min=" + metadata.minDescriptionLength +
                                " max=" + metadata.maxDescriptionLength);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "bad min/max description length", e);
                    }

                    break;

                case AMOUNT_TYPE:
                    try
                    {
                        // A failure here likewise leaves integerDigits set when only
                        // digits-fraction is bad.
                        metadata.integerDigits = Integer.parseInt(attributes.getValue(DIGITS_INTEGER));
                        metadata.fractionDigits = Integer.parseInt(attributes.getValue(DIGITS_FRACTION));
                        Log.d(TAG, "amount digits: integer=" + metadata.integerDigits +
                                " fraction=" + metadata.fractionDigits);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "bad integer/fraction digits lengths", e);
                    }

                    break;

            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (tagMap.containsKey(localName))
        {
            switch (tagMap.get(localName))
            {
                case ATTRIBUTE:
                    // With the config flag on, an attribute that collected at least one
                    // supported-value is forced to ENUM whatever its declared type; for example,
                    // an attribute typed as a string with three supported-values ends up as ENUM.
                    if (NetworkConfig.getInstance().ATTRIBUTE_TYPE_ENUM_HACK && optionsList != null && optionsList.size() > 0)
                    {
                        // hack for categories whose attributes have options but are not typed as enum
                        currentAttribute.setType(AttributeData.AttributeType.ENUM);
                    }

                    // Either list may be null when the attribute had no supported-value children.
                    currentAttribute.setOptionsList(optionsList);
                    currentAttribute.setOptionsListDisplayString(optionsListDisplayString);

                    metadata.attributesList.add(currentAttribute);

                    // Nulling the state here keeps the next attribute from inheriting these
                    // options.
                    currentAttribute = null;
                    optionsList = null;
                    optionsListDisplayString = null;
                    break;

                case SUPPORTED_VALUE:
                    // The first supported-value after a dependent-supported-value supplies the key
                    // and turns inDSV off, so the supported-values after it fall to the else
                    // branch and become options.
                    if (inDSV)
                    {
                        dsvKey = charBuffer.toString();
                        inDSV = false;
                    }
                    else
                    {
                        if (optionsList == null)
                            optionsList = new ArrayList<>();
                        optionsList.add(charBuffer.toString());
                    }
                    break;

                case DEPENDENT_ATTRIBUTE:
                    // A dependent-attribute that closes with no key pending stores nothing.
                    if (dsvKey != null)
                    {
                        if (currentDAD != null)
                        {
                            currentDAD.setRequiredOption(dsvKey, requiredOption);

                            // Empty lists are stored in place of null, so each key stored here
                            // maps to a list.
                            if (optionsList == null)
                                optionsList = new ArrayList<>();
                            currentDAD.putOptionsList(dsvKey, optionsList);

                            if (optionsListDisplayString == null)
                                optionsListDisplayString = new ArrayList<>();
                            currentDAD.putOptionsListDisplayString(dsvKey, optionsListDisplayString);
                        }

                        // Cleared even when currentDAD was null, so a failed lookup does not leave
                        // a key for the next block.
                        dsvKey = null;
                        requiredOption = null;
                    }
                    break;

                case PRICE_TYPE:
                    // The lists are claimed by reference and then dropped, so metadata keeps those
                    // built between this element's start and end tags; each stays null when no
                    // supported-value occurred.
                    metadata.priceTypes = optionsList;
                    metadata.priceTypesDisplay = optionsListDisplayString;
                    optionsList = null;
                    optionsListDisplayString = null;
                    break;

                case SORT_TYPE:
                    metadata.sortTypes = optionsList;
                    metadata.sortTypesDisplay = optionsListDisplayString;
                    optionsList = null;
                    optionsListDisplayString = null;
                    break;

                case AD_TYPE:
                    metadata.adTypes = optionsList;
                    metadata.adTypesDisplay = optionsListDisplayString;
                    optionsList = null;
                    optionsListDisplayString = null;
                    break;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Skips any text that arrives before the first start tag.
        if (charBuffer != null)
            charBuffer.append(ch, start, length);
    }
}
