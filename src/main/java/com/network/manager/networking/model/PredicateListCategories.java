/*
 * Matches categories whose parent category name equals the constructor's property string, ignoring
 * case.
 */
package com.network.manager.networking.model;

import com.android.internal.util.Predicate;

public class PredicateListCategories implements Predicate {

    private Object object;
    private String property;

    public PredicateListCategories(String property, Object object) {
        this.property = property;
        this.object = object;
    }

    @Override
    public boolean apply(Object item) {
        // Any item that is not a Category fails this cast with ClassCastException.
        Category temp = (Category) item;
        return temp.getParentCategoryName().equalsIgnoreCase(property);
    }
}
