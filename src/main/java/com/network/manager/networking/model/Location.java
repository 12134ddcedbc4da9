/*
 * Represents a location: ids and names, coordinates kept as strings, localized area names, a child
 * count, an ordered list of parent ids and a parent name. Instances are built empty and filled by
 * setters, read from the current row of a database Cursor, or rebuilt from a Parcel through
 * CREATOR. writeToParcel and the Parcel constructor must handle fields in the same order, so a
 * field added to one must be added at the same position in the other.
 */
package com.network.manager.networking.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Location implements Parcelable {
    private String          locationId           = null;
    private String          locationName         = null;
    private String          idName               = null;
    /**
     * Defaults to 0; set from the child_count column or by the setter, or raised one step at a
     * time by incrementCount.
     */
    private int             childCount           = 0;
    private String          longitude            = null;
    private String          latitude             = null;
    private String          localizedNameArea    = null;
    private String          localizedNameSubArea = null;
    private String          localizedNameState   = null;
    /**
     * Null means no parents; every path that creates the list also adds at least one id, so a
     * non-null list is never empty.
     */
    private ArrayList<String> parents;

    private String          parentName           = null;

    public Location() {
        super();
    }

    /**
     * Reads the row the cursor is positioned on; getColumnIndex returns -1 for a missing column,
     * so each field is read only when its column exists and otherwise keeps its default. The tag
     * column fills idName; parents, localized names and parentName are never read here.
     */
    public Location(Cursor c) {
        if (c.getColumnIndex("latitude") >= 0) {
            this.latitude = c.getString(c.getColumnIndex("latitude"));
        }
        if (c.getColumnIndex("longitude") >= 0) {
            this.longitude = c.getString(c.getColumnIndex("longitude"));
        }
        if (c.getColumnIndex("location_id") >= 0) {
            this.locationId = c.getString(c.getColumnIndex("location_id"));
        }
        if (c.getColumnIndex("location_name") >= 0) {
            this.locationName = c.getString(c.getColumnIndex("location_name"));
        }
        if (c.getColumnIndex("tag") >= 0) {
            this.idName = c.getString(c.getColumnIndex("tag"));
        }
        if (c.getColumnIndex("child_count") >= 0) {
            this.childCount = c.getInt(c.getColumnIndex("child_count"));
        }
    }

    public String getLocationId() {
        return this.locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return this.locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getParentId() {
        return getParentId(0);
    }

    /**
     * Returns null when there are no parents; otherwise idx must lie in 0..getParentCount()-1 or
     * the list throws IndexOutOfBoundsException. Index 0 is always valid, because a non-null list
     * holds at least one id.
     */
    public String getParentId(int idx) {
        return this.parents != null ? parents.get(idx) : null;
    }

    /**
     * Replaces any existing parents with a one-element list, so ids added earlier through
     * addParentId are dropped.
     */
    public void setParentId(String parentId) {
        this.parents = new ArrayList<String>(1);
        this.parents.add(parentId);
    }

    /**
     * Appends in call order, so the first id added sits at index 0 and is what getParentId()
     * returns.
     */
    public void addParentId(String parentId) {
        if (this.parents == null) {
            this.parents = new ArrayList<String> ();
        }
        this.parents.add(parentId);
    }

    public int getParentCount() {
        return this.parents == null ? 0 : this.parents.size();
    }

    public String getIdName() {
        return this.idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public int getChildCount() {
        return this.childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public final String getLocalizedNameArea() {
        return this.localizedNameArea;
    }

    public final void setLocalizedNameArea(String localizedNameArea) {
        this.localizedNameArea = localizedNameArea;
    }

    public final String getLocalizedNameSubArea() {
        return this.localizedNameSubArea;
    }

    public final void setLocalizedNameSubArea(String localizedNameSubArea) {
        this.localizedNameSubArea = localizedNameSubArea;
    }

    public final String getLocalizedNameState() {
        return this.localizedNameState;
    }

    public final void setLocalizedNameState(String localizedNameState) {
        this.localizedNameState = localizedNameState;
    }

    public final void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentName() {
        return this.parentName;
    }

    public void incrementCount() {
        this.childCount++;
    }

    /**
     * locationId and locationName print as "null" when unset, while the other fields print
     * "<null>"; e.g. id "5" with nothing else set gives "id=5; name=null; latitude=<null>;
     * longitude=<null>; parentName=<null>; childCount=0".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id=");
        builder.append(this.locationId);
        builder.append("; name=");
        builder.append(this.locationName);
        builder.append("; latitude=");
        builder.append(this.latitude == null ? "<null>" : this.latitude);
        builder.append("; longitude=");
        builder.append(this.longitude == null ? "<null>" : this.longitude);
        builder.append("; parentName=");
        builder.append(this.parentName == null ? "<null>" : this.parentName);
        builder.append("; childCount=");
        builder.append(this.childCount);
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeInt(this.childCount);
        dest.writeString(this.latitude);
        dest.writeString(this.localizedNameArea);
        dest.writeString(this.localizedNameState);
        dest.writeString(this.localizedNameSubArea);
        dest.writeString(this.locationId);
        dest.writeString(this.locationName);
        dest.writeString(this.longitude);
        dest.writeString(this.idName);
        dest.writeInt(parents != null ? parents.size() : 0);

        if (this.parents != null) {
            for(String id : this.parents) {
                dest.writeString(id);
            }
        }
        dest.writeString(this.parentName);
    }

    /**
     * Android looks up this static CREATOR field to rebuild Location objects from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        // Returns an array of the requested size with every slot null.
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. A count of 0 leaves parents
     * null, so getParentId() returns null for a location without parents.
     */
    public Location(Parcel source) {
        this.childCount           = source.readInt();
        this.latitude             = source.readString();
        this.localizedNameArea    = source.readString();
        this.localizedNameState   = source.readString();
        this.localizedNameSubArea = source.readString();
        this.locationId           = source.readString();
        this.locationName         = source.readString();
        this.longitude            = source.readString();
        this.idName               = source.readString();

        int parentCount           = source.readInt();
        this.parents              = parentCount > 0 ? new ArrayList<String> (parentCount) : null;

        for(int i = 0; i < parentCount; i++) {
            this.parents.add(source.readString());
        }
        this.parentName           = source.readString();
    }
}
