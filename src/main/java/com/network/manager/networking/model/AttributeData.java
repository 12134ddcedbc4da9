/*
 * Describes one configurable attribute of a listing form: its type, its option values with
 * parallel display strings, its required or supported state and the user's current selection.
 * Setters fill it in, and setParentValue swaps the option lists from a DependentAttributeData
 * according to another attribute's selection; isRequired then reads the same data.
 * getOptionFromSelectedString produces the value to submit, or throws
 * BlankOptionalAttributeException when nothing usable is chosen, while getFormattedSelectedOption
 * gives a display form. Instances pass through a Parcel in a fixed field order, and loadFromString
 * restores selections from a "||"-separated string onto an existing list.
 */
package com.network.manager.networking.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.network.manager.R;
import com.network.manager.exceptions.BlankOptionalAttributeException;
import com.network.manager.networking.config.NetworkConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class AttributeData implements Serializable, Parcelable {
	/**
	 * These are the values isRequired and isSupported compare requiredOption against;
	 * requiredOption is a plain string, so any other text is treated as neither required nor
	 * unsupported.
	 */
	public static final String REQUIRED = "required";
	public static final String OPTIONAL = "optional";
	public static final String SUPPORTED = "supported";
	public static final String UNSUPPORTED = "unsupported";

	public static final int AD_TYPE_NONE = 0;
	public static final int AD_TYPE_OFFERED = 1;
	public static final int AD_TYPE_WANTED = 2;
	public static final int AD_TYPE_ALL = 15;

	/**
	 * Each price type is a single bit (0x10, 0x20, 0x40, 0x80), so the types can be combined with
	 * |. PRICE_TYPE_ALL is all four bits together, 0xF0.
	 */
	public static final int PRICE_TYPE_NONE = 0x0;
	public static final int PRICE_TYPE_AMOUNT = 0x10;
	public static final int PRICE_TYPE_FREE = 0x20;
	public static final int PRICE_TYPE_SWAP = 0x80;
	public static final int PRICE_TYPE_CONTACT = 0x40;
	public static final int PRICE_TYPE_ALL = PRICE_TYPE_AMOUNT | PRICE_TYPE_FREE | PRICE_TYPE_CONTACT | PRICE_TYPE_SWAP;

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	public enum AttributeType {
		NUMBER,
		LONG,
		ENUM,
		DATE,
		STRING,
		SHORT,
		BOOLEAN,
		RANGE,
		INTEGER,
		FLOAT,
		DATETIME,
		UNKNOWN;

		/**
		 * Upper-cases the input and looks up the matching constant. Any failure gives UNKNOWN,
		 * including an unmatched name or a null input that throws on toUpperCase. So "date" gives
		 * DATE and "foo" gives UNKNOWN.
		 */
		public static AttributeType fromString(String s) {
			AttributeType type;

			try {
				type = valueOf(s.toUpperCase());
			} catch (Exception e) {
				type = UNKNOWN;
			}

			return type;
		}
	}

	/**
	 * Defaults to UNKNOWN. The parcel stores it by ordinal, so reordering the enum constants
	 * changes what a parcel decodes to.
	 */
	private AttributeType type = AttributeType.UNKNOWN;
	private String subType;
	/**
	 * Holds the parent attribute's selection, recorded by setParentValue; isRequired uses it to
	 * pick the per-parent required flag.
	 */
	private String parentValue;

	private String dependentParent;
	private DependentAttributeData dependentAttributeData;

	/**
	 * These two lists run in parallel: entry i of optionsListDisplayString is the label for entry
	 * i of optionsList, as getOptionDisplayFromOption assumes.
	 */
	private ArrayList<String> optionsList;
	private ArrayList<String> optionsListDisplayString;

	/**
	 * selectedOption is the value getOptionFromSelectedString submits; selectedValue is what
	 * getFormattedSelectedOption shows.
	 */
	private String selectedOption;

	private String name;

	private String displayString;
	private String priceRange;
	private String searchStyle;

	private ArrayList<String> categoryIdList;
	private int categoryListGroupId;

	/**
	 * Holds one of REQUIRED, OPTIONAL, SUPPORTED or UNSUPPORTED. A null value makes the attribute
	 * not required but still supported.
	 */
	private String requiredOption;

	private String dateRangeStart;
	private String dateRangeEnd;

	private String selectedValue;

	private String selectedDate;

	public AttributeData() {
	}

	public String getRequiredOption() {
		return requiredOption;
	}

	public void setRequiredOption(String requiredOption) {
		this.requiredOption = requiredOption;
	}

	public final String getDisplayString() {
		return displayString;
	}

	public final void setDisplayString(String displayString) {
		this.displayString = displayString;
	}

	public final AttributeType getType() {
		return type;
	}

	public final void setType(AttributeType type) {
		this.type = type;
	}

	/**
	 * An unrecognised or null name maps to UNKNOWN through fromString instead of throwing.
	 */
	public final void setType(String typeStr) {
		type = AttributeType.fromString(typeStr);
	}

	/**
	 * Returns "" for an unset subtype, so callers can compare without a null check.
	 */
	public final String getSubType() {
		return (subType == null) ? "" : subType;
	}

	public final void setSubType(String subType) {
		this.subType = subType;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final ArrayList<String> getOptionsList() {
		return optionsList;
	}

	public final void setOptionsList(ArrayList<String> list) {
		optionsList = list;
	}

	public final void setSelectedOption(String selectedOption) {
		this.selectedOption = selectedOption;
	}

	public final String getSelectedOption() {
		return selectedOption;
	}

	public final void setShowPriceRange(String showPriceRange) {
		this.priceRange = showPriceRange;
	}

	public final String getShowPriceRange() {
		return priceRange;
	}

	public final void setSearchStyle(String searchStyle) {
		this.searchStyle = searchStyle;
	}

	public final String getSearchStyle() {
		return searchStyle;
	}

	public final void setCategoryIdList(ArrayList<String> categoryIdList) {
		this.categoryIdList = categoryIdList;
	}

	public final ArrayList<String> getCategoryIdList() {
		return categoryIdList;
	}

	public final void setCategoryListGroupId(int categoryListGroupId) {
		this.categoryListGroupId = categoryListGroupId;
	}

	public final int getCategoryListGroupId() {
		return categoryListGroupId;
	}

	public final void setOptionsListDisplayString(ArrayList<String> optionsListDisplayString) {
		this.optionsListDisplayString = optionsListDisplayString;
	}

	public final ArrayList<String> getOptionsListDisplayString() {
		return optionsListDisplayString;
	}

	public final String getSelectedDate() {
		return selectedOption;
	}

	public final void setSelectedDate(String selectedDate) {
		selectedOption = selectedDate;
	}

	/**
	 * Only the exact string "unsupported" disables the attribute; null or any other value counts
	 * as supported.
	 */
	public boolean isSupported() {
		return (!UNSUPPORTED.equals(requiredOption));
	}

	public void setDependentAttributeData(DependentAttributeData dependentAttributeData) {
		this.dependentAttributeData = dependentAttributeData;
	}

	public DependentAttributeData getDependentAttributeData() {
		return dependentAttributeData;
	}

	public void setRangeStart(String start) {
		dateRangeStart = start;
	}

	public String getRangeStart() {
		return dateRangeStart;
	}

	public void setRangeEnd(String end) {
		dateRangeEnd = end;
	}

	public String getRangeEnd() {
		return dateRangeEnd;
	}

	@Override
	public final String toString() {
		return displayString + ": " + getFormattedSelectedOption();
	}

	/**
	 * Returns "-" when selectedValue is null, empty or the literal "Null". For an ENUM named
	 * "forsaleby", "0" shows as "Owner" and "1" as "Dealer/Business"; every other value is shown
	 * unchanged.
	 */
	public String getFormattedSelectedOption() {
		String selectedOption = "-";
		if (getSelectedValue() != null && !getSelectedValue().equals("Null") && !getSelectedValue().equals("")) {
			if (type == AttributeType.ENUM && name.equals("forsaleby")) {
				switch (getSelectedValue()) {
					case "0":
						selectedOption = "Owner";
						break;
					case "1":
						selectedOption = "Dealer/Business";
						break;

					default:
						selectedOption = getSelectedValue();
						break;
				}
			} else {
				selectedOption = getSelectedValue();
			}
		}
		return selectedOption;
	}

	public final String getOptionFromSelectedString() throws BlankOptionalAttributeException {
		String selOption = getSelectedOption();
		// Needs NetworkConfig.getAppContext to return a context, because the localized "Optional"
		// label is read before any check.
		Context c = NetworkConfig.getAppContext();
		String optional = c.getString(R.string.Optional);
		// A DATE attribute with subtype "RANGE" ignores selectedOption and joins the two range
		// ends, so start "5" and end "10" give "5,10". A missing or empty end throws.
		if (subType != null && subType.equals("RANGE") && type == AttributeType.DATE) {
			if (dateRangeStart != null && dateRangeStart.length() != 0 && dateRangeEnd != null
					&& dateRangeEnd.length() != 0) {
				selOption = dateRangeStart + "," + dateRangeEnd;
			} else {
				throw new BlankOptionalAttributeException();
			}
		}

		// An optional attribute left blank or set to the "optional" placeholder.
		if (!isRequired() && (selOption == null || selOption.equalsIgnoreCase(optional))) {
			throw new BlankOptionalAttributeException();
		}

		// Required attributes also reach this check, so an empty required value throws
		// BlankOptionalAttributeException too.
		if (selOption == null || selOption.length() == 0) {
			throw new BlankOptionalAttributeException();
		} else {
			return selOption;
		}
	}

	/**
	 * When setParentValue has recorded a parent value and dependent data exists, the per-parent
	 * flag decides. Otherwise requiredOption must equal "required".
	 */
	public boolean isRequired() {
		if (dependentAttributeData != null && parentValue != null) {
			return dependentAttributeData.isRequired(parentValue);
		} else {
			return REQUIRED.equals(requiredOption);
		}
	}

	/**
	 * Returns the display label at the same index as the matching option. When there is no list or
	 * no match, it returns the option itself. The display list needs at least as many entries as
	 * the options list.
	 */
	public String getOptionDisplayFromOption(String option) {
		String display = option;
		if (getOptionsList() != null) {
			int i = 0;
			for (String mapIt : getOptionsList()) {
				if (mapIt.equals(option)) {
					display = getOptionsListDisplayString().get(i);
					break;
				}
				i++;
			}
		}

		return display;
	}

	/**
	 * Picks the first option spelled "1" or "true" for true, or "0" or "false" for false. With
	 * options ["0","1"] and true, selectedOption becomes "1". If nothing matches, the selection
	 * stays as it was. optionsList must be set.
	 */
	public void setBooleanOption(boolean selBool) {
		int i = 0;
		for (String option : optionsList) {
			if ((selBool && ("1".equals(option) || "true".equals(option))) || (!selBool && ("0".equals(option) || "false".equals(option)))) {
				selectedOption = optionsList.get(i);
				break;
			}
			i++;
		}
	}

	public boolean getBooleanOption(String option) {
		return ("true".equals(option) || "1".equals(option));
	}

	/**
	 * Returns the first matching position in the display list, or -1 when the list is null or has
	 * no match.
	 */
	public int getOptionDisplayIndex(String display) {
		int index = 0;
		if (getOptionsListDisplayString() != null) {
			for (String mapIt : getOptionsListDisplayString()) {
				if (display.equals(mapIt)) {
					return index;
				}
				index++;
			}
		}

		return -1;
	}

	/**
	 * Hides only ENUM attributes that have no options; every other type is displayed.
	 */
	public boolean isDisplay() {
		return !(type == AttributeType.ENUM && (optionsList == null || optionsList.size() == 0));
	}

	/**
	 * Acts only for ENUM attributes that have a dependent parent, and then needs
	 * dependentAttributeData to be set. Both option lists are replaced by the ones for the
	 * parent's selectedOption; an unknown parent value gives empty lists.
	 */
	public void setParentValue(AttributeData parentAttr) {
		String parentValue = parentAttr.selectedOption;

		if (dependentParent != null && type == AttributeType.ENUM) {
			optionsList = dependentAttributeData.getOptionsList(parentValue);
			optionsListDisplayString = dependentAttributeData.getOptionsListDisplayString(parentValue);
			this.parentValue = parentValue;
			// Drops a selection that is not among the new options. With new options
			// ["sedan","suv"], a previous "boat" becomes null, while "suv" is kept.
			if (selectedOption != null && optionsList != null) {
				boolean reset = false;
				for (String option : optionsList) {
					if (selectedOption.equals(option)) {
						reset = true;
						break;
					}
				}

				if (!reset) {
					selectedOption = null;
				}
			}
		}
	}

	/**
	 * Null or empty input is ignored, so any earlier parent name is kept.
	 */
	public void setDependentParent(String dependentParent) {
		if (dependentParent != null && dependentParent.length() > 0) {
			this.dependentParent = dependentParent;
		}
	}

	public String getDependentParent() {
		return dependentParent == null ? "" : dependentParent;
	}

	public boolean hasDependentParent() {
		return dependentParent != null && dependentParent.length() > 0;
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}

	/**
	 * Parcelable requires this creator; it rebuilds instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<AttributeData> CREATOR = new Parcelable.Creator<AttributeData>() {
		public AttributeData createFromParcel(Parcel in) {
			return new AttributeData(in);
		}

		public AttributeData[] newArray(int size) {
			return new AttributeData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to either side must
	 * be mirrored in the other. A null list is written as size 0, so it comes back as an empty
	 * list rather than null.
	 */
	public AttributeData(Parcel in) {
		dependentAttributeData = in.readParcelable(DependentAttributeData.class.getClassLoader());
		dependentParent = in.readString();

		int categorylistsize = in.readInt();
		categoryIdList = new ArrayList<String>(categorylistsize);
		for (int i = 0; i < categorylistsize; i++) {
			categoryIdList.add(in.readString());
		}

		categoryListGroupId = in.readInt();

		displayString = in.readString();
		name = in.readString();

		int optionsListsize = in.readInt();
		optionsList = new ArrayList<String>(optionsListsize);
		for (int i = 0; i < optionsListsize; i++) {
			optionsList.add(in.readString());
		}

		int optionsListDisplayStringsize = in.readInt();
		optionsListDisplayString = new ArrayList<String>(optionsListDisplayStringsize);
		for (int i = 0; i < optionsListDisplayStringsize; i++) {
			optionsListDisplayString.add(in.readString());
		}

		requiredOption = in.readString();
		searchStyle = in.readString();
		selectedOption = in.readString();
		selectedValue = in.readString();
		priceRange = in.readString();
		selectedDate = in.readString();
		dateRangeStart = in.readString();
		dateRangeEnd = in.readString();
		subType = in.readString();
		// Expects the stored ordinal to be within the current enum's range; indexing values()
		// throws otherwise.
		type = AttributeType.values()[in.readInt()];
		parentValue = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes each list as its size followed by its entries; a null list is written as size 0.
		dest.writeParcelable(dependentAttributeData, 0);
		dest.writeString(dependentParent);
		dest.writeInt(categoryIdList != null ? categoryIdList.size() : 0);
		if (categoryIdList != null) {
			for (String string : categoryIdList) {
				dest.writeString(string);
			}
		}

		dest.writeInt(categoryListGroupId);
		dest.writeString(displayString);
		dest.writeString(name);
		dest.writeInt(optionsList != null ? optionsList.size() : 0);
		if (optionsList != null) {
			for (String string : optionsList) {
				dest.writeString(string);
			}
		}
		dest.writeInt(optionsListDisplayString != null ? optionsListDisplayString.size() : 0);
		if (optionsListDisplayString != null) {
			for (String string : optionsListDisplayString) {
				dest.writeString(string);
			}
		}
		dest.writeString(requiredOption);
		dest.writeString(searchStyle);
		dest.writeString(selectedOption);
		dest.writeString(selectedValue);
		dest.writeString(priceRange);
		dest.writeString(selectedDate);
		dest.writeString(dateRangeStart);
		dest.writeString(dateRangeEnd);
		dest.writeString(subType);
		dest.writeInt(type.ordinal());
		dest.writeString(parentValue);
	}

	/**
	 * After the leading count, each saved attribute takes five "||"-separated fields. Only the
	 * type, name and option fields, at offsets 1, 2 and 4, are read.
	 */
	private static final int NumSavedFields = 5;

	/**
	 * Restores selectedOption onto attributes already in the list, matched by position. parts[0]
	 * is the count. Attribute idx reads its type from parts[idx*5+1], its name from parts[idx*5+2]
	 * and its option from parts[idx*5+4], so idx 1 uses parts 6, 7 and 9. A "\|" inside a field is
	 * unescaped to "|". An entry whose type or name differs from the list attribute is skipped.
	 * Unlike fromString, valueOf throws on an unknown name, and the list must hold at least as
	 * many attributes as the count.
	 */
	public static void loadFromString(String data, List<AttributeData> attributes) {
		String[] parts = data.split("\\|\\|"); // Take care of escape characters
												// in regex
		if (parts.length != 0) {
			int length = Integer.parseInt(parts[0]);
			for (int idx = 0; idx < length; idx++) {
				AttributeData attribute = attributes.get(idx);

				AttributeType type = AttributeType.valueOf(parts[idx * NumSavedFields + 1].replace("\\|", "|"));
				String name = parts[idx * NumSavedFields + 2].replace("\\|", "|");
				String option = parts[idx * NumSavedFields + 4].replace("\\|", "|");
				if (attribute.getType() == type && attribute.getName().equals(name)) {
					attribute.setSelectedOption(option);
				}
			}
		}
	}
}
