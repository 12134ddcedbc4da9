/*
 * Holds a list of alerts plus a separate totalAlerts number and parcels both, writing the list as
 * a count followed by each Alert inline.
 */
package com.network.manager.networking.model.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlertList implements Parcelable {
    /**
     * Not derived from alerts.size(); both numbers are written, so a list of 3 alerts with
     * totalAlerts 10 reads back as 10 and 3. clear resets both to zero.
     */
    public int totalAlerts;
    public ArrayList<Alert> alerts;

    public AlertList() {
        totalAlerts = 0;
        alerts = new ArrayList<>();
    }

    public void clear() {
        totalAlerts = 0;
        alerts.clear();
    }
    @Override
    public String toString() {
        return "totalAlerts: "+totalAlerts+" alerts: " + alerts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AlertList(Parcel in) {
        totalAlerts = in.readInt();
        int alertCount = in.readInt();
        alerts = new ArrayList<>();
        for(int i=0; i<alertCount; i++)
            alerts.add(new Alert(in));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalAlerts);
        dest.writeInt(alerts.size());
        for(Alert a: alerts)
            a.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<AlertList> CREATOR
            = new Parcelable.Creator<AlertList>() {

        @Override
        public AlertList createFromParcel(Parcel source) {
            return new AlertList(source);
        }

        @Override
        public AlertList[] newArray(int size) {
            return new AlertList[size];
        }
    };
}
