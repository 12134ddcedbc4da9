/*
 * Describes a video by file URL, thumbnail URL, optional numeric id, external id and duration, and
 * passes it between Android components as a Parcelable. Readiness is derived from whether a
 * thumbnail URL is present. writeToParcel and the Parcel constructor handle fields in the same
 * order: id flag, id, file URL, thumbnail URL, ready flag, duration.
 */
package com.network.manager.networking.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class VideoInfo implements Parcelable{
    private String urlFile;
    /**
     * id is a nullable Integer; an unset id reads as 0.
     */
    public int getId() {
        return (id == null) ? 0 : id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private Integer id;
    private String urlThumbnail;
    private boolean ready;

    public String getUrlFile() {
        return urlFile;
    }

    public void setUrlFile(String urlFile) {
        this.urlFile = urlFile;
    }

    public String getUrlThumbnail() {
        return urlThumbnail;
    }

    public void setUrlThumbnail(String urlThumbnail) {
        this.urlThumbnail = urlThumbnail;
    }

    /**
     * Ignores the stored ready field and reports only whether a thumbnail URL is set.
     */
    public boolean isReady() {
        return (!TextUtils.isEmpty(urlThumbnail));
    }

    /**
     * Stores true only when a thumbnail URL is already set, so setReady(true) on a video without
     * one stores false.
     */
    public void setReady(boolean ready) {
        this.ready = ready && (!TextUtils.isEmpty(urlThumbnail));
    }

    private String mExternalId;

    public String getExternalId() {
        return mExternalId;
    }

    public void setExternalId(String externalId) {
        this.mExternalId = externalId;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public static final Parcelable.Creator<VideoInfo> CREATOR
            = new Parcelable.Creator<VideoInfo>() {
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };


    /**
     * A leading int of 1 means an id follows; 0 leaves id null. mExternalId is not in the parcel,
     * so a rebuilt copy has it null.
     */
    public VideoInfo(Parcel in ) {
        if(in.readInt()==1)
            id = in.readInt();
        urlFile = in.readString();
        urlThumbnail = in.readString();
        ready = (in.readInt()!=0) ? true : false;
        mDuration = in.readString();
    }

    public VideoInfo() {
        this.urlThumbnail="";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt( (id==null) ? 0 : 1 );
        if (id!=null)
            dest.writeInt(id);
        dest.writeString(urlFile);
        dest.writeString(urlThumbnail);
        dest.writeInt(ready ? 1 : 0);
        dest.writeString(mDuration);
    }

    private String mDuration;

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String mDuration) {
        this.mDuration = mDuration;
    }
}
