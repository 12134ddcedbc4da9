/*
 * Pairs a search keyword with a category id and a selection flag.
 */
package com.ebay.flookcore.app.models;

public class Suggestions {

    public boolean selected;
    public String categoryId;
    public String keyword;

    public Suggestions(String keyword, String categoryId) {
        this.keyword = keyword;
        this.categoryId = categoryId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        Suggestions that = (Suggestions) o;

        return this.keyword.equals(that.keyword);
    }

    @Override
    public int hashCode() {
        return this.keyword.hashCode();
    }
}
