/*
 * Reads and writes preference values under keys that all start with one prefix, so several callers
 * can share a single preferences file without their keys colliding. A factory opens the file and
 * fixes the prefix; the getters and the inner Editor prepend it to every key, and Editor changes
 * are staged until commit.
 */
package com.network.manager.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PrefixPreferences {

	protected SharedPreferences preferences;
	protected String prefix;
	
	private PrefixPreferences(String prefix) {
		// The separator is added once here, so prefix "user" and key "id" are stored as "user_id".
		this.prefix = prefix + "_";
	}
	
	public static PrefixPreferences getSharedPreferences(Context context, String prefix, int mode) {
		PrefixPreferences pp = new PrefixPreferences(prefix);
		// Every instance opens the same file whatever its prefix; only the key prefix keeps their
		// values apart.
		pp.preferences = context.getSharedPreferences("AdPrefs", mode);
		return pp;
	}
	
	public String getString(String key, String defValue) {
		return preferences.getString(prefix + key, defValue);
	}
	
	public int getInt(String key, int defValue) {
		return preferences.getInt(prefix + key, defValue);
	}
	
	public Map<String, ?> getAll() {
		// Unlike the other getters, this returns every entry in the file, with its full stored
		// keys and no prefix filtering.
		return preferences.getAll();
	}
	
	public Editor edit() {
		return new Editor();
	}
	
	public boolean getBoolean(String key) {
		return preferences.getBoolean(prefix + key, false);
	}
	
	public boolean contains(String key) {
		return preferences.contains(prefix + key);
	}

	public class Editor {
		
		private SharedPreferences.Editor editor;

		protected Editor() {
			// Puts and removes are staged on this editor and reach the file only when commit is
			// called.
			editor = preferences.edit();
		}
		
		public void putString(String key, String value) {
			editor.putString(prefix + key, value);
		}

		public void putBoolean(String key, boolean value) {
			editor.putBoolean(prefix + key, value);
		}
		
		public void putInt(String key, int value) {
			editor.putInt(prefix + key, value);
		}

		public void remove(String key) {
			editor.remove(prefix + key);
		}
		
		public void commit() {
			editor.commit();
		}
		
		/**
		 * Remove all values associated with the prefix
		 */
		public void clear() {
			// Only stages removals of keys starting with the prefix, so commit must still be
			// called.
			for(String key: getAll().keySet()) {
				if (key.startsWith(prefix)) {
					editor.remove(key);
				}
			}
		}
	}
	
}
