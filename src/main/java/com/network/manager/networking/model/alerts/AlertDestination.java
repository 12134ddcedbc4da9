/*
 * Describes where and how an alert is delivered: a destination type and address, an active state
 * and a frequency string. Both enums are written to a Parcel as their names and parsed back by
 * case-insensitive fromString methods that fall back to UNKNOWN. The four fields are written with
 * no count or header, which lets Alert read each destination inline by calling the Parcel
 * constructor directly.
 */
package com.network.manager.networking.model.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import com.network.manager.R;
import com.network.manager.networking.config.NetworkConfig;

public class AlertDestination implements Parcelable {
    public DestinationType destinationType = DestinationType.UNKNOWN;
    public String destination;
    public StatusType statusType = StatusType.UNKNOWN;
    public String  frequency;

    /**
     * Wire names matched by DestinationType.fromString; they equal the enum constant names, so a
     * value written with toString parses back to the same constant.
     */
    public static final String ALERT_PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    public static final String ALERT_SMS = "SMS";
    public static final String ALERT_EMAIL = "EMAIL";

    public enum DestinationType { UNKNOWN, PUSH_NOTIFICATION, SMS, EMAIL;

        public static DestinationType fromString(String type) {
            return (type.equalsIgnoreCase(ALERT_PUSH_NOTIFICATION)) ? PUSH_NOTIFICATION : (type.equalsIgnoreCase(ALERT_SMS)) ? SMS :
                    ((type.equalsIgnoreCase(ALERT_EMAIL)) ? EMAIL : UNKNOWN);
        }

        /**
         * Looks up the AlertDestinationNames array by ordinal, so its entries follow UNKNOWN,
         * PUSH_NOTIFICATION, SMS, EMAIL.
         */
        public String toLocaleString() {
            return NetworkConfig.getAppContext().getResources().getStringArray(R.array.AlertDestinationNames)[ordinal()];
        }
    }

    public enum StatusType { UNKNOWN, ACTIVE, INACTIVE;

        public static final String STATUS_ACTIVE = "ACTIVE";
        public static final String STATUS_INACTIVE = "INACTIVE";

        /**
         * ACTIVE or INACTIVE in any letter case; anything else becomes UNKNOWN, and a null
         * argument throws NullPointerException.
         */
        public static StatusType fromString(String type) {
            return (type.equalsIgnoreCase(STATUS_ACTIVE)) ? ACTIVE : (type.equalsIgnoreCase(STATUS_INACTIVE)) ? INACTIVE : UNKNOWN;
        }
    }

    public AlertDestination() {

    }

    public AlertDestination(DestinationType destinationType, String destination, StatusType statusType, String frequency) {
        this.destinationType = destinationType;
        this.destination = destination;
        this.statusType = statusType;
        this.frequency = frequency;
    }

    /**
     * Reads the same four strings in the order writeToParcel writes them.
     */
    public AlertDestination(Parcel in) {
        destinationType = DestinationType.fromString(in.readString());
        destination = in.readString();
        statusType = StatusType.fromString(in.readString());
        frequency = in.readString();
    }

    @Override
    public String toString() {
        return "destinationType: "+destinationType + " destination: '" + destination +"' statusType: " + statusType + " frequency: '" + frequency+"'";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(destinationType.toString());
        dest.writeString(destination);
        dest.writeString(statusType.toString());
        dest.writeString(frequency);
    }
    public static final Parcelable.Creator<AlertDestination> CREATOR
            = new Parcelable.Creator<AlertDestination>() {

        @Override
        public AlertDestination createFromParcel(Parcel source) {
            return new AlertDestination(source);
        }

        @Override
        public AlertDestination[] newArray(int size) {
            return new AlertDestination[size];
        }
    };
}
