/*
 * Models an alert with an id, a type, optional destinations, a description and a URL, and parcels
 * it together with its AlertDestination entries. The type travels as its enum name and is turned
 * back into an AlertType by fromString. Destinations are written inline after a count, so
 * AlertDestination's writer and reader have to stay in step with this class.
 */
package com.network.manager.networking.model.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import com.network.manager.R;
import com.network.manager.networking.config.NetworkConfig;

import java.util.ArrayList;

public class Alert implements Parcelable {
    public String id;
    public AlertType alertType = AlertType.UNKNOWN;
    public ArrayList<AlertDestination> destinations = null;
    public String description;
    public String url;

    public enum AlertType { UNKNOWN, SAVED_SEARCH , REPLY_AD;

        public static String ALERT_SAVED_SEARCH = "SAVED_SEARCH";
        public static String ALERT_REPLY_AD = "REPLY_AD";

        /**
         * Case-insensitive match on the wire names; any other text, including UNKNOWN, maps to
         * UNKNOWN. type must not be null.
         */
        public static AlertType fromString(String type) {
            return (type.equalsIgnoreCase(ALERT_SAVED_SEARCH)) ? SAVED_SEARCH : (type.equalsIgnoreCase(ALERT_REPLY_AD)) ? REPLY_AD :  UNKNOWN;
        }

        /**
         * Indexes the AlertTypeNames string array by ordinal, so that array lists names in the
         * enum's declaration order, UNKNOWN first.
         */
        public String toLocaleString() {
            return NetworkConfig.getAppContext().getResources().getStringArray(R.array.AlertTypeNames)[ordinal()];
        }
    }

    public Alert() {


    }
    /**
     * A null destination list is written as count 0 and read back here as an empty list, not null.
     */
    public Alert(Parcel in) {
        id = in.readString();
        alertType=AlertType.fromString(in.readString());
        int destCount = in.readInt();
        destinations = new ArrayList<>();
        for(int i=0; i<destCount; i++)
            destinations.add(new AlertDestination(in));
        description = in.readString();
        url = in.readString();
    }

    @Override
    public String toString() {
        return id + " type: " + alertType + " description: '" + description + "' url: " + url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(alertType.toString());

        dest.writeInt(destinations == null ? 0 : destinations.size());
        if (destinations != null)
            for(AlertDestination dest1: destinations)
                dest1.writeToParcel(dest,flags);

        dest.writeString(description);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<Alert> CREATOR
            = new Parcelable.Creator<Alert>() {

        @Override
        public Alert createFromParcel(Parcel source) {
            return new Alert(source);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };
}
