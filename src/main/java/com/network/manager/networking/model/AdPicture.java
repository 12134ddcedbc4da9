/*
 * Picture attachment whose XML is built once at construction from server URL lists, one AdPicture
 * per list index. generateAdPics walks the indexes and calls the list constructor. That
 * constructor lets the base class pick the per-rel URLs, records the index, then stores a
 * picture/link fragment through setXml, which marks the picture clean. Pictures made from a path
 * and Uri start dirty instead. The class declares its own CREATOR and its own static XML strings,
 * hiding the inherited ones.
 */
package com.network.manager.networking.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.network.manager.networking.config.NetworkConfig;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.lang.StringUtils;

public class AdPicture extends AdAttachment {
	/**  for Serializable */
	private static final long serialVersionUID = -1804977857386737741L;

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
	 * These private constants hide the inherited static fields of the same names; only this
	 * class's toXml reads them.
	 */
	private static final String leadXML = "TBD";

	private static final String tailXML = "TBD";

	private static final String tagXML = "TBD";

	/** Index of the entry read from each URL list when the XML is built. */
	private transient int picIndex;
	
	/**
	 * picIndex has to be set before buildPicXML runs, because the builder reads the field rather
	 * than taking the index as an argument; picIndex is transient and is only used here.
	 */
	public AdPicture(Hashtable<String, ArrayList<String>> data, int index) {
		super(data, index);
		picIndex = index;
		setXml(buildPicXML(data));
	}
	/**
	 * Needs the THUMBNAIL, NORMAL and EXTRA_LARGE keys, each with at least one entry; a missing
	 * key throws NullPointerException. Only the entry at picIndex of each list is used. The EXTRA_LARGE URL
	 * goes under rel "large", and extraLarge gets an empty href.
	 */
	private String buildPicXML(Hashtable<String, ArrayList<String>> picdata) {
		StringBuilder sb = new StringBuilder();
		sb.append("<pic:picture ");
		sb.append("xmlns:types=\"http://www.ebayclassifiedsgroup.com/schema/types/v1\" xmlns:cat=\"http://www.ebayclassifiedsgroup.com/schema/category/v1\" xmlns:loc=\"http://www.ebayclassifiedsgroup.com/schema/location/v1\" xmlns:ad=\"http://www.ebayclassifiedsgroup.com/schema/ad/v1\" xmlns:feat=\"http://www.ebayclassifiedsgroup.com/schema/feature/v1\" xmlns:attr=\"http://www.ebayclassifiedsgroup.com/schema/attribute/v1\" xmlns:pic=\"http://www.ebayclassifiedsgroup.com/schema/picture/v1\" xmlns:vid=\"http://www.ebayclassifiedsgroup.com/schema/video/v1\" xmlns:user=\"http://www.ebayclassifiedsgroup.com/schema/user/v1\" xmlns:rate=\"http://www.ebayclassifiedsgroup.com/schema/rate/v1\" xmlns:reply=\"http://www.ebayclassifiedsgroup.com/schema/reply/v1\" xmlns:feed=\"http://www.ebayclassifiedsgroup.com/schema/feed/v1\" xmlns:payment=\"http://www.ebayclassifiedsgroup.com/schema/payment/v1\" xmlns:order=\"http://www.ebayclassifiedsgroup.com/schema/order/v1\" xmlns:notif=\"http://www.ebayclassifiedsgroup.com/schema/notifications/v1\" xmlns:counter=\"http://www.ebayclassifiedsgroup.com/schema/counter/v1\" xmlns:flag=\"http://www.ebayclassifiedsgroup.com/schema/flag/v1\" xmlns:sug=\"http://www.ebayclassifiedsgroup.com/schema/suggestion/v1\"> ");	
		sb.append("<pic:link rel=\"thumbnail\" href= \"" + picdata.get(NetworkConfig.getInstance().THUMBNAIL).get(picIndex)
				+ "\"/> ");
		sb.append("<pic:link rel=\"normal\" href= \"" + picdata.get(NetworkConfig.getInstance().NORMAL).get(picIndex)
				+ "\"/> ");
		sb.append("<pic:link rel=\"large\" href= \"" + picdata.get(NetworkConfig.getInstance().EXTRA_LARGE).get(picIndex)
				+ "\"/> ");
		sb.append("<pic:link rel=\"extraLarge\" href= " + "\"\"" + "/> ");
		sb.append("</pic:picture>");
		return sb.toString();
	}

	public AdPicture(String path, Uri uri) {
		super(path, uri);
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

	/**
	 * Dirty is the negation of clean; setClean() and setDirty() change the same flag that the base
	 * setClean(boolean) sets.
	 */
	public boolean isDirty() {
		return !clean;
	}

	public void setClean() {
		clean = true;
	}

	public void setDirty() {
		clean = false;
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

	@Override
	public void setXml(String xml) {
		this.xml = xml;
		clean = true;
	}

	/**
	 * The list constructor always stores a non-empty xml, so this only assembles from images when
	 * xml is still empty, such as for pictures made from a path and Uri.
	 */
	@Override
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

	public AdPicture(Parcel in) {
		super(in);
	}

	/**
	 * The picture count is the size of the list under whichever key the Hashtable enumerates
	 * first; e.g. three keys each holding two URLs give two pictures, at index 0 and 1. Null or
	 * empty data gives an empty list. If the THUMBNAIL, NORMAL or EXTRA_LARGE list is shorter than
	 * count, buildPicXML throws IndexOutOfBoundsException.
	 */
	public static ArrayList<AdPicture> generateAdPics(
			Hashtable<String, ArrayList<String>> data) {
		ArrayList<AdPicture> out;
		if (data != null && data.keySet().size() != 0) {
			int count = data.get(data.keys().nextElement()).size();
			out = new ArrayList<AdPicture>(count);
			for (int i = 0; i < count; i++)
				out.add(new AdPicture(data, i));
		} else {
			out = new ArrayList<AdPicture>();
		}
		return out;
	}
}
