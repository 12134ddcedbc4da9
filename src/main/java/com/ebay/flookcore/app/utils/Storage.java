/*
 * Saves and restores objects as JSON strings in Android SharedPreferences, using Gson with
 * adapters that write a Uri as its string form and parse it back. Each public save, load and clear
 * call uses either the device-wide preferences file or, when a user is logged in at that moment, a
 * file named after that user's id, so one key can hold a different value per user. Saving null
 * removes the key, and a missing or unreadable entry loads as null.
 */
package com.ebay.flookcore.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class Storage {

	public static final String LOCATION_SELECTED = "LOCATION_SELECTED";
	public static final String DEFAULT_USER_LOCATION = "DEFAULT_USER_LOCATION";

    /**
     * Name of the preferences file for device-wide values; open() also falls back to it when there
     * is no user controller or nobody is logged in.
     */
    private static final String DEVICE_LEVEL = "device-level";
    public static final String SHOW_LOCATION_ALERT = "locationAlert";
    public static final String LOCATION_STATE = "locationState";
    public static final String LOCATION_KEY = "location";

	private Context context;
	private Gson gson;

	public Storage(Context context) {
		this.context = context;
        GsonBuilder gsonBuilder = new GsonBuilder()
				.registerTypeAdapter(Uri.class, new UriDeserializer())
				.registerTypeAdapter(Uri.class, new UriSerializer());
		this.gson = gsonBuilder.create();
	}

    private SharedPreferences openOnDevice() {
		return context.getSharedPreferences(DEVICE_LEVEL, Context.MODE_PRIVATE);
	}

	/**
	 * The file is chosen again on every call, so a value saved while logged in is not seen by a
	 * load made after logout, which reads the device file instead.
	 */
	private SharedPreferences open() {
        String key = DEVICE_LEVEL;
        if (AppHelper.userController != null && AppHelper.userController.isLoggedIn()) {
            key = "user-level-id-" + AppHelper.userController.getProfile().getLoggedInUserId();
			Logger.info("DRAFTINFO", key);
		}
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
	}

	public void close() {
		
	}

    public void clear() {
		Logger.info("DRAFTINFO", "CLEAR DRAFT!!!!");
        open().edit().clear().commit();
	}

    public void clearOnDevice() {
        openOnDevice().edit().clear().commit();
    }

    public void saveOnDevice(Object value, String key) {
        save(openOnDevice(), value, key);
    }
    public void save(Object value, String key) {
        save(open(), value, key);
    }

    /**
     * commit() writes synchronously before returning; a null value deletes the key instead of
     * storing anything.
     */
    private void save(SharedPreferences opened, Object value, String key) {
		if (value != null) {
			String json = gson.toJson(value);
			Logger.info(json);
            opened.edit().putString(key, json).commit();
		} else {
            opened.edit().remove(key).commit();
        }
    }

    public <T> T loadFromDevice(String Key, Class<T> clazz) {
        return load(openOnDevice(), Key, clazz);
    }
    public <T> T load(String Key, Class<T> clazz) {
        return (load(open(), Key, clazz));
    }

    /**
     * Returns null both when the key is absent and when Gson cannot turn the stored text into
     * clazz; the parse error is dropped without any log.
     */
    private <T> T load(SharedPreferences opened, String Key, Class<T> clazz) {
		T itemAgain = null;
        String json = opened.getString(Key, null);
		if (json != null) {
			Logger.info(json);
			try {
				itemAgain = gson.fromJson(json, clazz);
				return (itemAgain);
			} catch (Exception e) {
			}
		}
		return (null);
	}

    public <T> T loadFromDevice(String Key, Type type) {
        return (load(openOnDevice(), Key, type));
    }

    public <T> T load(String Key, Type type) {
        return (load(open(), Key, type));
    }

    /**
     * Works like the Class overload but takes a reflective Type, so generic shapes such as a list
     * of some element type can be restored; parse errors are printed before null is returned.
     */
    private <T> T load(SharedPreferences opened, String Key, Type type) {
		T itemAgain = null;
        String json = opened.getString(Key, null);
		if (json != null) {
			Logger.info(json);
			try {
				itemAgain = gson.fromJson(json, type);
				return (itemAgain);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (null);
	}

	public class UriSerializer implements JsonSerializer<Uri> {

		@Override
		public JsonElement serialize(Uri src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}
	};

	/**
	 * Inner, non-static class; an element that cannot be read as a string is printed and yields a
	 * null Uri instead of failing the whole parse.
	 */
	public class UriDeserializer implements JsonDeserializer<Uri> {

		@Override
		public Uri deserialize(JsonElement src, Type srcType,
				JsonDeserializationContext context) throws JsonParseException {
			Uri uri = null;
			try {
				String uriString = src.getAsString();
				uri = Uri.parse(uriString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return uri;
		}
	};
}
