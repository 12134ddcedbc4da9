/*
 * Holds a geocoding result: a formatted address, a list of address components and a location.
 * Three lookups scan the components in list order for the first one whose types include a given
 * tag, and return its long name, or an empty string when none matches. toString builds a short
 * place label from them, preferring locality, then administrative area, each followed by the
 * postal code. The component list must be set through the constructor or setter before any lookup
 * or toString, since the loops iterate it directly.
 */
package com.network.manager.networking.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class GeocodeInfo {

    private String                       formattedAddress;
    private ArrayList<AddressComponents> addressComponentses;
    private LocationData                 location;

    public GeocodeInfo() {
        super();
    }

    public GeocodeInfo(String formattedAddress, ArrayList<AddressComponents> addressComponentses, LocationData location) {
        this.formattedAddress = formattedAddress;
        this.addressComponentses = addressComponentses;
        this.location = location;
    }

    public String getFormattedAddress() {
        return this.formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public ArrayList<AddressComponents> getAddressComponentses() {
        return this.addressComponentses;
    }

    public void setAddressComponentses(ArrayList<AddressComponents> addressComponentses) {
        this.addressComponentses = addressComponentses;
    }

    public LocationData getLocation() {
        return this.location;
    }

    public void setLocation(LocationData location) {
        this.location = location;
    }

    public String getAdministrativeArea() {
        for (AddressComponents addComp : this.addressComponentses) {
            ArrayList<String> types = addComp.getTypes();
            for (String type : types) {
                if (type.equals("administrative_area_level_1")) {
                    return addComp.getLongName();
                }
            }
        }
        return "";
    }

    public String getLocatlity() {
        for (AddressComponents addComp : this.addressComponentses) {
            ArrayList<String> types = addComp.getTypes();
            for (String type : types) {
                if (type.equals("locality")) {
                    return addComp.getLongName();
                }
            }
        }
        return "";
    }

    public String getPostalCode() {
        for (AddressComponents addComp : this.addressComponentses) {

            ArrayList<String> types = addComp.getTypes();
            for (String type : types) {
                // Either postal tag qualifies, and the first component in list order carrying
                // either one wins.
                if (type.equals("postal_code_prefix") || type.equals("postal_code")) {
                    return addComp.getLongName();
                }

            }
        }
        return "";
    }

    /**
     * Example: locality "Toronto" and postal "M5V" give "Toronto, M5V"; no locality but area
     * "Ontario" gives "Ontario, M5V"; with neither, only the postal code or "" is returned. An
     * empty postal code still leaves the trailing ", ".
     */
    @Override
    public String toString() {
        String cityString = this.getLocatlity();
        String administrativeArea;
        if (TextUtils.isEmpty(cityString)) {
            administrativeArea = this.getAdministrativeArea();
            if (TextUtils.isEmpty(administrativeArea)) {
                administrativeArea = this.getPostalCode();
            } else {
                administrativeArea = administrativeArea + ", " + this.getPostalCode();
            }
        } else {
            administrativeArea = cityString + ", " + this.getPostalCode();
        }
        return administrativeArea;
    }

}
