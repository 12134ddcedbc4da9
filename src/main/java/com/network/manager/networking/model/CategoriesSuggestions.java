/*
 * Collects Suggestion entries, each a keyword with a category id, and passes them through a Parcel
 * as a count followed by keyword and categoryId pairs. getKeywords extracts only the keywords, in
 * insertion order.
 */
package com.network.manager.networking.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CategoriesSuggestions implements Parcelable {

    public ArrayList<Suggestion> suggestions = new ArrayList<Suggestion>();

    public CategoriesSuggestions() {
    }

    public void add(Suggestion suggestion) {
        suggestions.add(suggestion);
    }

    public int size() {
        return suggestions.size();
    }

    /**
     * Builds a new list on each call, so changing the result does not affect the stored
     * suggestions.
     */
    public ArrayList<String> getKeywords() {
        ArrayList<String> keywords = new ArrayList<String>();
        for (Suggestion suggestion : suggestions) {
            keywords.add(suggestion.keyword);
        }
        return keywords;
    }

    /**
     * Returns the live list, so a caller that adds to it changes this object.
     */
    public ArrayList<Suggestion> getSuggestions() {
        return suggestions;
    }

    // / PARCEL STUFF

    public static final Parcelable.Creator<CategoriesSuggestions> CREATOR = new Parcelable.Creator<CategoriesSuggestions>() {
        public CategoriesSuggestions createFromParcel(Parcel in) {
            return new CategoriesSuggestions(in);
        }

        public CategoriesSuggestions[] newArray(int size) {
            return new CategoriesSuggestions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the keyword before the category id for each entry, matching the order writeToParcel
     * uses.
     */
    public CategoriesSuggestions(Parcel in) {
        int size = in.readInt();

        for (int i = 0; i < size; i++) {
            String keyword = in.readString();
            String category_id = in.readString();
            Suggestion suggestion = new Suggestion(keyword, category_id);
            suggestions.add(suggestion);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null or empty list is written as a single 0, so the reading side creates no entries.
        if (suggestions != null && suggestions.size() != 0) {
            int size = suggestions.size();
            dest.writeInt(size);
            for (Suggestion suggestion : suggestions) {
                dest.writeString(suggestion.keyword);
                dest.writeString(suggestion.categoryId);
            }
        }
        else {
            dest.writeInt(0);
        }
    }
}
