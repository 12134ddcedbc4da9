package com.ebay.flookcore.app.utils;

import android.os.Bundle;

import com.google.gson.Gson;

/**
 * Gson helper. Use it instead of importing com.google.gson.Gson
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Jzer {

    /**
     * Converts a object that has a default constructor to a bundle<br>
     * and can be retrieved from the bundle using static method <code>Jzer.from()</code><br>
     * The object's type name will be used as the key.
     */
    public static Bundle to(Object payload) {
        Bundle bundle = new Bundle();
        if (payload != null) {
            // The key is the payload's runtime class name. A bundle therefore holds at most one
            // payload per class, and from() must be given exactly that class.
            bundle.putString(payload.getClass().getName(), new Gson().toJson(payload));
        }
        return bundle;
    }

    /**
     * Converts to json
     */
    public static String st(Object payload) {
        // A null payload yields null, not the JSON text "null".
        String jsonString = null;
        if (payload != null) {
            jsonString = new Gson().toJson(payload);
        }
        return jsonString;
    }

    /**
     * Converts a bundle to object<br>
     * The key is the objects type name.<br>
     * This method works with only objects put into bundle using <code>Jzer.to()</code><br>
     * and using the same type.
     */
    public static <T> T from(Bundle bundle, Class<T> type) {
        // Returns null when the bundle has no entry for the type. A null bundle throws.
        return bundle.getString(type.getName()) != null
                ? new Gson().fromJson(bundle.getString(type.getName()), type)
                : null;
    }

    /**
     * Converts from json to object<br>
     * This method works with only objects put into json string using <code>Jzer.st()</code><br>
     * and using the same type.
     */
    public static <T> T from(String json, Class<T> type) {
        // A null string yields null without calling Gson.
        return json != null
                ? new Gson().fromJson(json, type)
                : null;
    }

}
