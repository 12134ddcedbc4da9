/*
 * Lookup tables keyed by a parent attribute's selected value. For each value they hold a
 * required-flag string, an options list and the matching display list.
 * AttributeData.setParentValue reads the two lists and AttributeData.isRequired reads the flag.
 * The tables are parcelled through Utils helpers in a fixed order.
 */
package com.network.manager.networking.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.network.manager.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

@SuppressWarnings("serial")
public class DependentAttributeData implements Serializable, Parcelable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	private String id = null;

	/**
	 * Hashtable rejects null keys and values, which is why the setters below filter out or replace
	 * nulls.
	 */
	private Hashtable<String, String> optionsRequiredMap = new Hashtable<String, String>();

	private Hashtable<String, ArrayList<String>> optionsListMap = new Hashtable<String, ArrayList<String>>();

	private Hashtable<String, ArrayList<String>> optionsListDisplayStringMap = new Hashtable<String, ArrayList<String>>();

	public DependentAttributeData() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns a fresh empty list for a null or unknown parent value, so callers never receive
	 * null.
	 */
	public final ArrayList<String> getOptionsList(String parentValue) {
		return parentValue != null && optionsListMap.containsKey(parentValue) ? optionsListMap.get(parentValue) : new ArrayList<String>();
	}

	/**
	 * A null list is stored as an empty one. The key must not be null, because Hashtable rejects
	 * null keys.
	 */
	public final void putOptionsList(String key, ArrayList<String> list) {
		if (list == null) {
			list = new ArrayList<String>();
		}

		if (optionsListMap == null) {
			optionsListMap = new Hashtable<String, ArrayList<String>>();
		}

		optionsListMap.put(key, list);
	}

	public final ArrayList<String> getOptionsListDisplayString(String parentValue) {
		return parentValue != null && optionsListDisplayStringMap.containsKey(parentValue) ? optionsListDisplayStringMap.get(parentValue)
				: new ArrayList<String>();
	}

	public final void putOptionsListDisplayString(String key, ArrayList<String> list) {
		if (list == null) {
			list = new ArrayList<String>();
		}

		if (optionsListDisplayStringMap == null) {
			optionsListDisplayStringMap = new Hashtable<String, ArrayList<String>>();
		}

		optionsListDisplayStringMap.put(key, list);
	}

	/**
	 * Returns true only when the option maps to exactly "required"; null, unmapped options and any
	 * other string give false.
	 */
	public final boolean isRequired(String optionString) {
		boolean required = false;

		if (optionString != null) {
			String value = optionsRequiredMap.get(optionString);
			required = (value != null && optionsRequiredMap.get(optionString).equals(AttributeData.REQUIRED));

		}

		return required;
	}

	/**
	 * Does nothing when either the option or the attribute string is null.
	 */
	public final void setRequiredOption(String option, String attribute) {
		if (option != null && attribute != null) {
			optionsRequiredMap.put(option, attribute);
		}
	}

	public static final Parcelable.Creator<DependentAttributeData> CREATOR = new Parcelable.Creator<DependentAttributeData>() {
		public DependentAttributeData createFromParcel(Parcel in) {
			return new DependentAttributeData(in);
		}

		public DependentAttributeData[] newArray(int size) {
			return new DependentAttributeData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the id and the three tables in the same order writeToParcel writes them.
	 */
	public DependentAttributeData(Parcel in) {
		id = in.readString();
		optionsRequiredMap = Utils.loadStringHashtable(in);
		optionsListMap = Utils.loadStringListHashtable(in);
		optionsListDisplayStringMap = Utils.loadStringListHashtable(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		Utils.saveStringHashtable(dest, optionsRequiredMap);
		Utils.saveStringListHashtable(dest, optionsListMap);
		Utils.saveStringListHashtable(dest, optionsListDisplayStringMap);
	}
}
