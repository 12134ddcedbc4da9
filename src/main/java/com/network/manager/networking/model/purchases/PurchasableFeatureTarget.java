package com.network.manager.networking.model.purchases;

/**
 * A kind of object features can be bought for (GET features), e.g. "ad"; its name is the
 * {target} of GET features/{target}.
 */
public class PurchasableFeatureTarget {

    private final String name;

    public PurchasableFeatureTarget(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
