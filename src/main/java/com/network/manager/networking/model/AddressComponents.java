package com.network.manager.networking.model;

import java.util.ArrayList;

/**
 * One component of a geocoded address (long and short name, types such as "locality").
 */
public class AddressComponents {
	private final String longName;
	private final String shortName;
	private final ArrayList<String> types;

	public AddressComponents(String longName, String shortName, ArrayList<String> types) {
		this.longName = longName;
		this.shortName = shortName;
		this.types = types;
	}

	public String getLongName() {
		return longName;
	}

	public ArrayList<String> getTypes() {
		return types;
	}
}
