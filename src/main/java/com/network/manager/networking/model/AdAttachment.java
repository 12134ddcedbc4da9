/*
 * Base model for an ad's media attachment that can be passed in a Parcel or written to Java object
 * streams. An instance is built either from server URL lists, taking one entry per rel key at a
 * given index and starting clean, or from a local path and Uri, starting not clean. toXml builds
 * an XML fragment from the static leadXML, tagXML and tailXML strings and the rel-to-URL map, then
 * caches it. setXml replaces that cache and marks the attachment clean. The Parcel constructor
 * must read fields in the order writeToParcel writes them, and readObject in the order writeObject
 * writes them.
 */
package com.network.manager.networking.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.util.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.lang.StringUtils;

public abstract class AdAttachment implements Parcelable, Serializable {

	public static final Parcelable.Creator<AdPicture> CREATOR = new Parcelable.Creator<AdPicture>() {

		@Override
		public AdPicture createFromParcel(Parcel in) {
			return new AdPicture(in);
		}

		@Override
		public AdPicture[] newArray(int size) {
			return new AdPicture[size];
		}
	};

	/**
	 * Static, so every instance of every subclass shares these; AdVideo's constructor and Parcel
	 * constructor overwrite them.
	 */
	protected static String tagXML;

	protected static String leadXML;

	protected static String tailXML;

	protected String path;

	protected Uri uri;

	protected boolean clean;

	protected boolean failed;

	protected String xml;

	/**
	 * Maps a rel key to the URL chosen for this attachment.
	 */
	protected Hashtable<String, String> images;

	/**
	 * Takes the entry at index from each key's list and skips keys whose list is too short; e.g.
	 * {thumb:[a,b], normal:[c]} with index 1 gives {thumb:b}.
	 */
	public AdAttachment(Hashtable<String, ArrayList<String>> data, int index) {
		xml = "";
		path = "";
		clean = true;
		failed = false;
		images = new Hashtable<String, String>();
		for (String key : data.keySet()) {
			ArrayList<String> list = data.get(key);
			if (list.size() > index)
				images.put(key, list.get(index));
		}
	}

	/**
	 * Starts with clean false, which stays until setXml or setClean(true) is called.
	 */
	public AdAttachment(String path, Uri uri) {
		clean = false;
		failed = false;
		this.uri = uri;
		xml = "";
		images = new Hashtable<String, String>();
		this.path = path;

	}

	public Uri getUri() {
		return uri;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isClean() {
		return clean;
	}

	public void setClean(boolean clean) {
		this.clean = clean;
	}

	public boolean hasFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	@Override
	public String toString() {
		return "clean: " + clean + " failed: " + failed + " path: " + path;
	}

	public void setXml(String xml) {
		this.xml = xml;
		clean = true;
	}

	/**
	 * Builds the fragment only while xml is empty and then caches it, so later changes to images
	 * are not reflected until xml is emptied. tagXML is formatted with the URL first and the rel
	 * key second. With STRIP_PHOTO_RELS only the first key the Hashtable enumerates is used, in
	 * unspecified order, and an empty map makes nextElement throw NoSuchElementException.
	 */
	public String toXml() {
		if (StringUtils.isEmpty(xml)) {
			StringBuilder retVal = new StringBuilder();
			retVal.append(leadXML);

			if (NetworkConfig.getInstance().STRIP_PHOTO_RELS) {
				String key = images.keys().nextElement();
				retVal.append(String.format(tagXML, images.get(key), key));
			} else {
				for (String key : images.keySet()) {
					retVal.append(String.format(tagXML, images.get(key), key));
				}
			}
			retVal.append(tailXML);
			xml = retVal.toString();
		}
		return xml;
	}

	public String getUrlForRel(String rel) {
		return images.get(rel);
	}

	@Override
	public int describeContents() {

		return 0;
	}

	public AdAttachment() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; failed is not parcelled, so it comes back
	 * false.
	 */
	public AdAttachment(Parcel in) {
		images = Utils.loadStringHashtable(in);
		clean = (in.readInt() == 1) ? true : false;
		path = in.readString();
		xml = in.readString();
		if (in.readInt() == 1) {
			uri = Uri.parse(in.readString());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Utils.saveStringHashtable(dest, images);
		dest.writeInt(clean ? 1 : 0);
		dest.writeString(path);
		dest.writeString(xml);
		// A 0/1 flag comes before the Uri string so that a null uri can be restored as null.
		dest.writeInt(uri != null ? 1 : 0);
		if (uri != null)
			dest.writeString(uri.toString());
	}

	/**
	 * Uri is not Serializable, so object streams write every field but uri, which writeObject adds
	 * as a string. The field stays non-transient, so drafts stored as JSON keep it.
	 */
	private static final ObjectStreamField[] serialPersistentFields = {
			new ObjectStreamField("path", String.class),
			new ObjectStreamField("clean", boolean.class),
			new ObjectStreamField("failed", boolean.class),
			new ObjectStreamField("xml", String.class),
			new ObjectStreamField("images", Hashtable.class)};

	/**
	 * The Uri string follows the default fields, and readObject must read it at the same point.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(uri != null ? uri.toString() : null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String uriString = (String) in.readObject();
		uri = uriString != null ? Uri.parse(uriString) : null;
	}

	/**
	 * Needs path, xml and images to be non-null, as both constructors that take arguments ensure;
	 * the no-argument constructor leaves them null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AdAttachment that = (AdAttachment) o;

		if (clean != that.clean) return false;
		if (failed != that.failed) return false;
		if (!images.equals(that.images)) return false;
		if (!path.equals(that.path)) return false;
		if (uri != null ? !uri.equals(that.uri) : that.uri != null) return false;
		if (!xml.equals(that.xml)) return false;

		return true;
	}

	/**
	 * Hashes the same six fields that equals compares, so equal objects get equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = images.hashCode();
		result = 31 * result + (clean ? 1 : 0);
		result = 31 * result + (failed ? 1 : 0);
		result = 31 * result + xml.hashCode();
		result = 31 * result + path.hashCode();
		result = 31 * result + (uri != null ? uri.hashCode() : 0);
		return result;
	}
}
