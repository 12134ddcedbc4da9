/*
 * Pairs an API card-type string with UI string and drawable resource ids and a payment-method
 * class, and passes the string and ids through a Parcel.
 */
package com.network.manager.networking.model.purchases;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCardDisplayInfo implements Parcelable {
    public String apiString;
    public int displayStringResource;
    public int cardDrawableResource;
    /**
     * Not written to the Parcel, so an object rebuilt from a Parcel has classType null.
     */
    public Class<?> classType;

    public CreditCardDisplayInfo(String api, int display, int drawable, Class<?> newClass) {
        apiString = api;
        displayStringResource = display;
        cardDrawableResource = drawable;
        classType = newClass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the string and the two ints in the order writeToParcel writes them.
     */
    public CreditCardDisplayInfo(Parcel in) {
        apiString = in.readString();
        displayStringResource = in.readInt();
        cardDrawableResource = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiString);
        dest.writeInt(displayStringResource);
        dest.writeInt(cardDrawableResource);
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<CreditCardDisplayInfo> CREATOR = new Creator<CreditCardDisplayInfo>() {
        @Override
        public CreditCardDisplayInfo createFromParcel(Parcel source) {
            return new CreditCardDisplayInfo(source);
        }

        @Override
        public CreditCardDisplayInfo[] newArray(int size) {
            return new CreditCardDisplayInfo[size];
        }
    };
}
