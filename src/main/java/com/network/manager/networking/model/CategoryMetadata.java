package com.network.manager.networking.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.network.manager.networking.AttributesList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @file CategoryMetadata.java Holds the available metadata for a category.
 */
public class CategoryMetadata implements Parcelable, Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -1155228171163921152L;

	public CategoryMetadata() {

	}

	/**
	 * Created per instance. Every support flag below starts as "unsupported" and every length or
	 * digit limit as -1, so a category with no metadata supports nothing and limits nothing.
	 */
	public AttributesList attributesList = new AttributesList();

	/**
	 * Determines if AD type is supported when posting
	 */
	public String adTypeSupported = AttributeData.UNSUPPORTED;

	/**
	 * Determines if AD type is supported for search
	 */
	public String adTypeSearchSupported = AttributeData.UNSUPPORTED;

	/**
	 * Determines if price type is supported when posting
	 */
	public String priceTypeSupported = AttributeData.UNSUPPORTED;

	/**
	 * Same as PriceTypeSupported except for Search mode
	 */
	public String priceTypeSearchSupported = AttributeData.UNSUPPORTED;

	/**
	 * Determines if address is supported
	 */
	public String addressSupported = AttributeData.UNSUPPORTED;

	/**
	 * Determines if full address is supported
	 */
	public String fullAddressSupported = AttributeData.UNSUPPORTED;

	/**
	 * Determines if street is supported
	 */
	public String streetSupported = AttributeData.UNSUPPORTED;

	/**
	 * Determines if zip is supported
	 */
	public String zipSupported = AttributeData.UNSUPPORTED;

	/**
	 * Determines if Email address is supported
	 */
	public String emailSupported = AttributeData.UNSUPPORTED;

	/**
	 * Determines if Phone number is supported
	 */
	public String phoneSupported = AttributeData.UNSUPPORTED;

	/**
	 * Minimum length of the title of an ad for the category or -1 if no limit
	 */
	public int minTitleLength = -1;

	/**
	 * Maximum length of the title of an ad for the category or -1 if no limit
	 */
	public int maxTitleLength = -1;

	/**
	 * Minimum length of the description of an ad for the category or -1 if no
	 * limit
	 */
	public int minDescriptionLength = -1;

	/**
	 * Maximum length of the description of an ad for the category or -1 if no
	 * limit
	 */
	public int maxDescriptionLength = -1;

	/**
	 * Maximum number of digits in the integer part of the price or -1 if no
	 * limit
	 */
	public int integerDigits = -1;
	/**
	 * Maximum number of digits in the fractional part of the price or -1 if no
	 * limit
	 */
	public int fractionDigits = -1;

	/**
	 * Each list pairs index by index with its Display list; all six stay null until assigned.
	 */
	public ArrayList<String> adTypes;
	public ArrayList<String> adTypesDisplay;
	public ArrayList<String> priceTypes;
	public ArrayList<String> priceTypesDisplay;
	public ArrayList<String> sortTypes;
	public ArrayList<String> sortTypesDisplay;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
