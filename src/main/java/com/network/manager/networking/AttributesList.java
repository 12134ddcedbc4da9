/*
 * An ArrayList of AttributeData that can split its entries by their required flag, check that each
 * entry has a selected option, and find an entry by name. getSelectedValues builds readable
 * "label: value" lines: each required entry with a non-empty selected value is formatted according
 * to its type, and then one line is added counting the optional entries that have a value.
 */
package com.network.manager.networking;

import android.text.TextUtils;

import com.network.manager.networking.model.AttributeData;
import com.network.manager.util.Utils;

import java.util.ArrayList;

public class AttributesList extends ArrayList<AttributeData> {

	public AttributesList(int size) {
		super(size);
	}
	public AttributesList() {
		super();
	}
	
	/**
	 * Returns a new list in the original order that holds the same AttributeData objects.
	 */
	public AttributesList getMandatoryAttributes() {
		AttributesList mandatoryAttributes = new AttributesList();
		for (AttributeData a : this) {
			if (a.isRequired())
				mandatoryAttributes.add(a);
		} 
		return mandatoryAttributes;
	}
	
	public AttributesList getOptionalAttributes() {
		AttributesList optionalAttributes = new AttributesList();
		for (AttributeData a : this) {
			if (!a.isRequired())
				optionalAttributes.add(a);
		} 
		return optionalAttributes;
	}

	/**
	 * An empty list returns true; this check uses getSelectedOption, not getSelectedValue.
	 */
	public boolean areComplete() {
		for (AttributeData a : this) 
			if (TextUtils.isEmpty(a.getSelectedOption()))
				return false;
		return true;
	}
	
	public ArrayList<String> getSelectedValues(){
		ArrayList<String> selectedValues = new ArrayList<String>();
		AttributesList mandatoryAttributes = this.getMandatoryAttributes();
		for (AttributeData a : mandatoryAttributes) {
			if(a.getSelectedValue()!=null && a.getSelectedValue().length()>0){
				if(a.getType() == AttributeData.AttributeType.ENUM){
					if(a.getOptionsList()!=null) {
						// For a two-option enum, the selected value is converted to an Integer and
						// used to look up its display string, so a value of "1" shows the display
						// string stored for 1; a value that is not numeric throws
						// NumberFormatException.
						if(a.getOptionsList().size()==2)
							selectedValues.add(a.getDisplayString() + ": " + a.getOptionsListDisplayString().get(Integer.valueOf(a.getSelectedValue())));
						else 
							selectedValues.add(a.getDisplayString() +": " + a.getSelectedValue());
					} else {
						selectedValues.add(a.getDisplayString() +": " + a.getSelectedValue());
					}
				} else if(a.getType() == AttributeData.AttributeType.DATE){
					selectedValues.add(a.getDisplayString() +": " + Utils.convertAPIDateToLocaleDate( a.getSelectedValue() ));
				} else {
					selectedValues.add(a.getDisplayString() +": " + a.getSelectedValue());
				}
			}
		}
		// With three optional entries and two of them set, the line added is "+ 2 optional
		// attributes set"; when none are set, no line is added.
		int setOptionals = 0;
		AttributesList optionalAttributes = this.getOptionalAttributes();
		for(AttributeData a : optionalAttributes){
			if(a.getSelectedValue()!=null && a.getSelectedValue().length()>0)
				setOptionals++;
		}
		if(setOptionals!=0){
			selectedValues.add("+ " + setOptionals + " optional attributes set");
		}
		return selectedValues;
	}
	
	/**
	 * Returns the first entry whose name equals key, or null if there is none.
	 */
	public AttributeData getByKey(String key){
		for (AttributeData a : this) {
			if(a.getName().equals(key))
				return a;
		}
		return null;
	}
}
