/*
 * Describes one selectable category with an id, a description, a selected flag and two icon
 * values, identified by its numeric id alone. The nested List gives a named type for a list of
 * these.
 */
package com.ebay.flookcore.app.models.feeds;

import java.util.ArrayList;

public class CategoryFeed {

    private int mId;
    private String mDescription;
    private boolean mSelected;
    private int mIconResource;
    private int mIconResourceSecondary;

    public CategoryFeed(boolean selected, int iconResource, int iconResourceSecondary, int id, String description) {
        // The description is required at construction because the alphabetical comparator calls
        // compareToIgnoreCase on it.
        if (description == null) {
            throw new IllegalArgumentException("Category description cannot be null");
        }
        mId = id;
        mDescription = description;
        mSelected = selected;
        mIconResource = iconResource;
        mIconResourceSecondary = iconResourceSecondary;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * Flips the flag in place: true becomes false and false becomes true.
     */
    public void setSelectedToggle() { mSelected = !mSelected; }

    public int getIconResource() {
        return mIconResource;
    }

    public void setIconResource(int iconResource) {
        this.mIconResource = iconResource;
    }

    public int getIconResourceSecondary() {
        return mIconResourceSecondary;
    }

    public void setIconResourceSecondary(int iconResourceSecondary) {
        this.mIconResourceSecondary = iconResourceSecondary;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    @Override
    public int hashCode(){
        // The id itself serves as the hash, which matches the id-only equals.
        return this.mId;
    }

    @Override
    public boolean equals(Object another){
        // Feeds with the same id are equal even when their descriptions, icons or selection
        // differ, so list contains and remove calls match by id.
        return another != null && another instanceof CategoryFeed && this.mId == ((CategoryFeed) another).mId;
    }

    /**
     * Named ArrayList subclass that adds no behaviour of its own.
     */
    public static class List extends ArrayList<CategoryFeed> {}
}
