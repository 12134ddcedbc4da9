/*
 * Holds one category row: its id, id name, display name, parent link, child count, and whether
 * search and posting are allowed. Instances come from a database Cursor, from a name and id pair,
 * or from setters. getTopCategory reads a smaller set of four columns.
 */
package com.network.manager.networking.model;

import android.database.Cursor;

/**
 * @brief This class defines a Category entity
 * It is identified by its category id.
 * A CategoryName is also available for showing to the user.
 */
public class Category {
    private String id;
    private String idName;
    private String name;
    private String parentId;
    private String parentCategoryName;
    private int childCount;
    /**
     * Both flags default to true, so a cursor without these columns leaves the category searchable
     * and postable.
     */
    private boolean searchSupported = true;
    private boolean postSupported = true;

    public Category() {
    }

    /**
     * Reads each column only if it is present, since getColumnIndex returns -1 for a missing
     * column; an absent column leaves its field at the default. Any exception is printed and
     * swallowed, keeping the fields already read.
     */
    public Category(Cursor c) {
        try {
            if (c.getColumnIndex("child_count") >= 0) {
                childCount = c.getInt(c.getColumnIndex("child_count"));
            }

            if (c.getColumnIndex("category_id") >= 0) {
                id = c.getString(c.getColumnIndex("category_id"));
            }

            if (c.getColumnIndex("id_name") >= 0) {
                idName = c.getString(c.getColumnIndex("id_name"));
            }

            if (c.getColumnIndex("category_name") >= 0) {
                name = c.getString(c.getColumnIndex("category_name"));
            }

            if (c.getColumnIndex("search_supported") >= 0) {
                // Only a stored 1 means supported; 0 or any other number turns the flag off.
                searchSupported = c.getLong(c.getColumnIndex("search_supported")) == 1L;
            }

            if (c.getColumnIndex("post_supported") >= 0) {
                postSupported = c.getLong(c.getColumnIndex("post_supported")) == 1L;
            }

            if (c.getColumnIndex("parent_category_name") >= 0) {
                parentCategoryName = c.getString(c.getColumnIndex("parent_category_name"));
            }

            if (c.getColumnIndex("parent_id") >= 0) {
                parentId = c.getString(c.getColumnIndex("parent_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Category(String categoryName, String categoryId) {
        name = categoryName;
        id = categoryId;
    }

    public final void setCategoryId(String id) {
        this.id = id;
    }

    public final String getCategoryId() {
        return id;
    }

    public final void setCategoryName(String name) {
        this.name = name;
    }

    public final String getCategoryName() {
        return name;
    }

    public final void setIdName(String idName) {
        this.idName = idName;
    }

    public final String getIdName() {
        return idName;
    }

    public final void setParentCategoryName(String parentCategoryName) {
        this.parentCategoryName = parentCategoryName;
    }

    public final String getParentCategoryName() {
        return parentCategoryName;
    }

    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public final String getParentId() {
        return parentId;
    }

    /**
     * Lets a caller count children while building categories by hand.
     */
    public final void incrementChildCount() {
        childCount++;
    }

    public final int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public boolean isSearchSupported() {
        return searchSupported;
    }

    public void setSearchSupported(boolean searchSupported) {
        this.searchSupported = searchSupported;
    }

    public boolean isPostSupported() {
        return postSupported;
    }

    public void setPostSupported(boolean postSupported) {
        this.postSupported = postSupported;
    }

    /**
     * Substitutes "<null>" for each unset string field. For example, id "7" with nothing else set
     * gives "id=7; name=<null>; parentCategoryName=<null>; parentId=<null>; childCount=0".
     */
    @Override
    public String toString() {
        String catName = name == null ? "<null>" : name;
        String catId = id == null ? "<null>" : id;
        String parentCatName = parentCategoryName == null ? "<null>" : parentCategoryName;
        String pId = parentId == null ? "<null>" : parentId;

        return "id=" + catId + "; name=" + catName + "; parentCategoryName=" + parentCatName + "; parentId=" + pId + "; childCount=" + childCount;
    }

    /**
     * Unlike the Cursor constructor, this checks no columns, so the cursor must contain
     * child_count, category_id, id_name and category_name. The parent fields stay null and both
     * flags stay true.
     */
    public static Category getTopCategory(Cursor cursor) {
        Category cat = new Category();
        cat.childCount = cursor.getInt(cursor.getColumnIndex("child_count"));
        cat.id = cursor.getString(cursor.getColumnIndex("category_id"));
        cat.idName = cursor.getString(cursor.getColumnIndex("id_name"));
        cat.name = cursor.getString(cursor.getColumnIndex("category_name"));
        return cat;
    }
}
