package com.network.manager.networking.model;

/**
 * The price as a searchable range attribute, added where the search metadata offers minPrice.
 */
public class PriceRangeAttribute extends AttributeData {
	public PriceRangeAttribute() {
		super();
		setName("price");
		setType(AttributeType.NUMBER);
		setSubType("RANGE");
	}
}
