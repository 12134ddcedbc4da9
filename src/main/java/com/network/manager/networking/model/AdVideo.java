/*
 * Video attachment that points at a path, keeps a numeric id and an optional VideoInfo, and
 * renders its XML from that id.
 */
package com.network.manager.networking.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.network.manager.util.Utils;

public class AdVideo extends AdAttachment {

	private static final long serialVersionUID = -4304774210393305647L;

	public static final Parcelable.Creator<AdVideo> CREATOR = new Parcelable.Creator<AdVideo>() {

		@Override
		public AdVideo createFromParcel(Parcel in) {
			return new AdVideo(in);
		}

		@Override
		public AdVideo[] newArray(int size) {
			return new AdVideo[size];
		}
	};

	private int id;
	private VideoInfo mVideoInfo;

	/**
	 * Also sets the static XML strings shared by all AdAttachment instances, so creating a video
	 * changes what the base toXml uses for every other attachment.
	 */
	public AdVideo(String path) {
		super(path, Uri.parse(path));

		leadXML = "<vid:video>";
		tagXML = "<vid:link rel=\"filemobile\" href=\"filemobile:%s\"/>";
		tailXML = "</vid:video>";
	}

	/**
	 * Order must match writeToParcel: base fields, uri again as a Parcelable, id, the three static
	 * strings (restoring them for every instance), then VideoInfo.
	 */
	public AdVideo(Parcel in) {
		super(in);
		uri = in.readParcelable(Uri.class.getClassLoader());
		id = in.readInt();
		leadXML = in.readString();
		tagXML = in.readString();
		tailXML = in.readString();
		mVideoInfo = in.readParcelable(VideoInfo.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(uri, 0);
		dest.writeInt(id);
		dest.writeString(leadXML);
		dest.writeString(tagXML);
		dest.writeString(tailXML);
		dest.writeParcelable(mVideoInfo, 0);
	}

	/**
	 * Formats id into the link on every call, without caching or reading images; id 42 gives
	 * <vid:video><vid:link rel="filemobile" href="filemobile:42"/></vid:video>.
	 */
	@Override
	public String toXml() {
		return leadXML + String.format(tagXML, id) + tailXML;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Parses path on each call, and any path that Utils.isHttpUri rejects counts as local.
	 */
	public boolean isLocal() {
		return !Utils.isHttpUri(Uri.parse(path));
	}

	public VideoInfo getVideoInfo() {
		return mVideoInfo;
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		this.mVideoInfo = videoInfo;
	}

}
