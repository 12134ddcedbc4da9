/*
 * Keeps an in-progress ad draft (title, description, category, photo serial, location and an edit
 * flag) as entries in one of two preference stores. Instance(isEdit) creates the single object
 * once, which opens both stores, and then points the shared static preferences field at the
 * "MyAds" store when editing or at the "PostAdPrefix" store otherwise. Every getter, setter and
 * clearDraft call afterward acts on whichever store the most recent Instance call chose. Callers
 * must therefore call Instance with the right flag before touching the draft.
 */
package com.ebay.flookcore.app.models;

import android.content.Context;

import com.ebay.flookcore.app.AppHelper;
import com.network.manager.util.PrefixPreferences;

public class DraftAd {

    private static DraftAd instance;

    private static PrefixPreferences editAdPreferences;
    private static PrefixPreferences postAdPreferences;
    private static PrefixPreferences preferences;

    private static final String DESCRIPTION_KEY = "StepFourAttributeDescription";
    private static final String TITLE_KEY = "StepFourAttributeTitle";
    private static final String PHOTO_SERIAL_KEY = "StepFourAttributePhotoSerial";
    private static final String CATEGORY_KEY = "PostAdCategory";
    private static final String LOCATION_KEY = "PostAdLocation";
    private static final String IS_EDIT_KEY = "PostAdIsEditing";

    private DraftAd() {

        editAdPreferences = PrefixPreferences.getSharedPreferences(AppHelper.getInstance().getApplicationContext(), "MyAds",
                Context.MODE_PRIVATE);
        postAdPreferences = PrefixPreferences.getSharedPreferences(AppHelper.getInstance().getApplicationContext(), "PostAdPrefix",
                Context.MODE_PRIVATE);
    }

    /**
     * Singleton
     */
    public static DraftAd Instance(boolean isEdit) {
        // Both stores are opened only on the first call; later calls reuse them and only change
        // which one is selected.
        if (instance == null) {
            instance = new DraftAd();
        }

        if (isEdit) {
            preferences = editAdPreferences;
        } else {
            preferences = postAdPreferences;
        }

        return instance;
    }

    public boolean isDraftInProgress() {
        // Location is not checked, so a draft holding only a location does not count as in
        // progress; missing keys read as "" and count as empty.
        return !getDescription().isEmpty() || !getCategory().isEmpty() || !getPictures().isEmpty() || !getTitle().isEmpty();
    }

    // Description
    public String getDescription() {
        return preferences.getString(DESCRIPTION_KEY, "");
    }

    public void setDescription(String description) {
        setPref(DESCRIPTION_KEY, description);
    }

    // Location
    public String getLocation() {
        // A missing location reads back as an empty string; use getLocation(defValue) for another
        // fallback.
        return getLocation("");
    }

    public void setLocation(String description) {
        setPref(LOCATION_KEY, description);
    }

    public String getLocation(String defValue) {
        return preferences.getString(LOCATION_KEY, defValue);
    }

    //Category
    public String getCategory() {
        return getCategory("");
    }

    public void setCategory(String category) {
        setPref(CATEGORY_KEY, category);
    }

    public String getCategory(String defValue) {
        return preferences.getString(CATEGORY_KEY, defValue);
    }

    // Pictures
    public String getPictures() {
        return preferences.getString(PHOTO_SERIAL_KEY, "");
    }

    public void setPictures(String pictures) {
        setPref(PHOTO_SERIAL_KEY, pictures);
    }

    // Title
    public String getTitle() {
        return getTitle("");
    }

    public void setTitle(String title) {
        setPref(TITLE_KEY, title);
    }

    public String getTitle(String defValue) {
        return preferences.getString(TITLE_KEY, defValue);
    }

    // Generic method to set a preference
    private void setPref(String key, String value) {
        // Each setter writes and commits its single key straight away, so a partly filled draft
        // persists after every field change.
        PrefixPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void setPref(String key, boolean value) {
        PrefixPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void clearDraft() {
        // Removes all six draft keys in one commit; entries under other keys in the same store are
        // left alone.
        PrefixPreferences.Editor editor = preferences.edit();
        editor.remove(DESCRIPTION_KEY);
        editor.remove(CATEGORY_KEY);
        editor.remove(PHOTO_SERIAL_KEY);
        editor.remove(TITLE_KEY);
        editor.remove(LOCATION_KEY);
        editor.remove(IS_EDIT_KEY);
        editor.commit();
    }

    public void setIsEdit(boolean isEdit) {
        setPref(IS_EDIT_KEY, isEdit);
    }
    public boolean isEdit() {
        // Returns false until some Instance call has chosen a store.
        return preferences != null && preferences.getBoolean(IS_EDIT_KEY);
    }
}
