/*
 * Supplies the device location to the app through one shared LocationHelper. initLocationClient
 * builds and connects a Google Play services client. Once it connects, onConnected asks the fused
 * provider for updates every five minutes and seeds the last known fix, and onLocationChanged
 * keeps replacing that fix. getLastKnownLocation and setCurrentLocation turn the location data
 * into CustomLocation objects: the first also attaches the nearest listed location, and the second
 * saves the result to app storage. showTurnLocationDialog asks the user to turn location on, and
 * isInsideRootArea reverse-geocodes a point to test whether it lies in British Columbia, Canada.
 */
package com.ebay.flookcore.app.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.fragments.BaseFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Created on the first getInstance call, which also captures the application context that the
     * Geocoder uses.
     */
    protected static LocationHelper INSTANCE;

    private final String CANADA_COUNTRY_CODE = "CA";
    private final String BRITISH_COLUMBIA = "British Columbia";

    private static Context context;

    private GoogleApiClient mGoogleAPIClient;
    /**
     * Set by onConnected and onLocationChanged; stays null until the client has connected and a
     * fix exists.
     */
    private Location mLastKnownLocation = null;

    //checkbox
    private View checkboxAlertLayout;
    /**
     * Replaced on every showTurnLocationDialog call; the click listeners read this field at the
     * moment a button is pressed.
     */
    private CheckBox doNotShowAgain;

    private LocationHelper() {
    }

    /**
     * Checks whether Google Play Services are available on the device.
     */
    public static boolean isServiceConnected(Context context){

        // Any status other than SUCCESS, such as missing or outdated services, counts as
        // unavailable.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return resultCode ==  ConnectionResult.SUCCESS;
    }

    public static LocationHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LocationHelper();
            context = AppHelper.getInstance().getApplicationContext();
        }
        return INSTANCE;
    }

    public void initLocationClient(Context context) {

        // Builds and connects only once, and later calls with another context are ignored;
        // refreshConnection reconnects the existing client.
        if (mGoogleAPIClient == null) {
            mGoogleAPIClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleAPIClient.connect();
        }
    }

    public void refreshConnection() {
        if (mGoogleAPIClient != null) {
            mGoogleAPIClient.connect();
        }
    }

    public void disconnect() {
    }


    public void setCurrentLocation(final FragmentActivity context) {
        // initLocationClient must have run first, because the client is dereferenced here; nothing
        // is saved while there is no fix.
        if (isServiceConnected(context) && mGoogleAPIClient.isConnected()) {
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleAPIClient);

            if (currentLocation != null) {
                CustomLocation currentLoc = new CustomLocation();
                currentLoc.setLatitude(currentLocation.getLatitude());
                currentLoc.setLongitude(currentLocation.getLongitude());
                // Saved under "location", separately from the in-memory fix held in
                // mLastKnownLocation.
                AppHelper.storage.save(currentLoc, "location");

            }
        }
    }

    public void dismissOptionDialogWithCheckBox() {
        AppHelper.dialogManager.dismissOptionDialogWithCheckBox();
    }

    public void showTurnLocationDialog(final BaseFragment context) {
        LayoutInflater inflater = LayoutInflater.from(context.getActivity());
        checkboxAlertLayout = inflater.inflate(R.layout.fragment_checkbox_alert, null);
        doNotShowAgain = (CheckBox) checkboxAlertLayout.findViewById(R.id.skip);

        AppHelper.dialogManager.showOptionDialogWithCheckbox(
                context.getActivity(),
                context.getResources().getString(R.string.alert_dialog_gps_on_title),
                context.getResources().getString(R.string.alert_dialog_gps_on_message),
                checkboxAlertLayout,
                context.getResources().getString(R.string.alert_dialog_gps_on_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Both buttons record the checkbox under "locationAlert" (true when it is
                        // checked), but only this positive button then opens the location settings
                        // screen.
                        if (doNotShowAgain.isChecked()) {
                            AppHelper.storage.save(true, "locationAlert");
                        } else {
                            AppHelper.storage.save(false, "locationAlert");
                        }

                        AppHelper.screenManager.startSettingsLocationScreen(context);
                    }
                },
                context.getResources().getString(R.string.alert_dialog_gps_on_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (doNotShowAgain.isChecked()) {
                            AppHelper.storage.save(true, "locationAlert");
                        } else {
                            AppHelper.storage.save(false, "locationAlert");
                        }

                        // Declining also stores false under "locationState".
                        AppHelper.storage.save(false, "locationState");
                    }
                },
                false);
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest locationRequest = new LocationRequest();
        // Five minutes converts to 300000 ms between updates, which arrive through
        // onLocationChanged.
        locationRequest.setInterval(TimeUnit.MINUTES.toMillis(5));

        //use the fused location provider
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleAPIClient, locationRequest, this);
        //update it for us right away
        mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleAPIClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.error(String.valueOf(i));
        Logger.error("suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Logger.error(String.valueOf(connectionResult.getErrorCode()));
        Logger.error(connectionResult.toString());

    }

    public CustomLocation getLastKnownLocation() {

        // Returns null until a fix exists; the nearest listed location is computed from the same
        // coordinates.
        CustomLocation loc = null;
        if (mLastKnownLocation != null) {
            loc = new CustomLocation();
            loc.setLatitude(mLastKnownLocation.getLatitude());
            loc.setLongitude(mLastKnownLocation.getLongitude());

            loc.setNearestListedLocation(
                    AppHelper.locationController.getNearestLocation(
                            mLastKnownLocation.getLatitude(),
                            mLastKnownLocation.getLongitude()));
        }
        return loc;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastKnownLocation = location;
    }

    public boolean isInsideRootArea(CustomLocation userLocation) {

        if (userLocation == null) {
            return false;
        }

        // Exactly (0, 0) is treated as an unset location and rejected before any geocoder call.
        if (userLocation.getLatitude() == 0 && userLocation.getLongitude() == 0) {
            return false;
        }

        List<Address> addressList = null;
        Geocoder geocoder = new Geocoder(context, Locale.CANADA);

        try {
            // Up to five addresses are requested, but only the first is examined; any geocoder
            // exception leaves the list null, so the method returns false.
            addressList = geocoder.getFromLocation(userLocation.getLatitude(), userLocation.getLongitude(), 5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (addressList != null && !addressList.isEmpty()) {
            String country = addressList.get(0).getCountryCode();
            String province = addressList.get(0).getAdminArea();
            // The comparison ignores case; for example, country "ca" with area "BRITISH COLUMBIA"
            // passes, while "CA" with "Alberta" fails.
            return (CANADA_COUNTRY_CODE.equalsIgnoreCase(country) && BRITISH_COLUMBIA.equalsIgnoreCase(province));
        }
        return false;
    }
}
