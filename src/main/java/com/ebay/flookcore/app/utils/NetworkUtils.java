/*
 * Static checks of the device location settings: whether location is switched on at all, and
 * whether the network or GPS provider is enabled.
 */
package com.ebay.flookcore.app.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ebay.flookcore.app.AppHelper;

public class NetworkUtils {

    public static boolean isLocationEnabled(Context context) {

        int locationMode = 0;

        // From KitKat on, the single location-mode setting is read; older releases expose a
        // comma-separated list of allowed providers instead, where an empty value means every
        // provider is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing setting is treated as location being off.
                return false;
            }

            return !(locationMode == Settings.Secure.LOCATION_MODE_OFF);
        }
        else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            return !TextUtils.isEmpty(locationProviders);

        }
    }

    public static boolean isNetworkEnabled(FragmentActivity context) {
        return isProviderEnable(context, LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isGPSEnabled(FragmentActivity context) {
        return isProviderEnable(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean isGPSEnabled() {
        // Performs the same check as isGPSEnabled(FragmentActivity), but gets the location service
        // from AppHelper's instance, so no activity is needed.
        LocationManager locationMgr = (LocationManager) AppHelper.getInstance().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;

        try {
            gpsEnabled = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {}

        return gpsEnabled;
    }

    private static boolean isProviderEnable(FragmentActivity context, String provider) {

        LocationManager locationMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;

        // exceptions will be thrown if provider is not permitted.
        try {
            // Any exception, such as one for a provider that is not permitted, is swallowed and
            // reported as false.
            gpsEnabled = locationMgr.isProviderEnabled(provider);
        } catch (Exception ex) {}

        return gpsEnabled;
    }
}
