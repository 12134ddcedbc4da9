package com.ebay.flookcore.app.utils;

import com.ebay.flookcore.app.models.feeds.CategoryFeed;

import java.util.Comparator;

/**
 * A comparator to sort items into alphabetical order.
 */
public class CategoryFeedComparator implements Comparator<CategoryFeed> {

    @Override
    public int compare(CategoryFeed o1, CategoryFeed o2) {
        // Case-insensitive order. Descriptions differing only in case compare as equal, and a null
        // description throws.
        return o1.getDescription().compareToIgnoreCase(o2.getDescription());
    }
}
