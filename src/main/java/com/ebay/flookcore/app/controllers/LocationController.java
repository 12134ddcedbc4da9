/*
 * Provides the location data that posting and searching use: a persisted default post location,
 * the device's last known position with a fixed fallback, and queries over the locally stored
 * location tree. Database reads go through one LocationDBWorker. handleLocationResult checks a
 * location download response and starts a new download when the server reports no change but
 * nothing is stored locally.
 */
package com.ebay.flookcore.app.controllers;

import android.database.Cursor;

import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.app.utils.Storage;
import com.network.manager.data.workers.CacheDBWorker;
import com.network.manager.data.workers.LocationDBWorker;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.Location;
import com.network.manager.networking.request.GetLocationsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationController extends BaseController {
    private CustomLocation mDefaultPostLocation = null;
    private static final String DEFAULT_POST_LOCATION = "default_post_location";
    private LocationDBWorker dbWorker = new LocationDBWorker();
    /**
     * In-memory flag only; it is not persisted with the default post location.
     */
    private boolean mHasDefaultLocation;

    public static LocationController getInstance(Storage storage) {
        return new LocationController(storage);
    }

    private LocationController(Storage storage) {
        super(storage);
    }

    public boolean hasDefaultLocation() {
        return mHasDefaultLocation;
    }

    public void setHasDefaultLocation(boolean mHasDefaultLocation) {
        this.mHasDefaultLocation = mHasDefaultLocation;
    }

    public void clear() {

    }

    protected void save(String key) {
        if (key.equals(DEFAULT_POST_LOCATION)) {
            mStorage.save(mDefaultPostLocation, DEFAULT_POST_LOCATION);
        }
    }

    /**
     * Reads from storage on every call and overwrites the cached field, so a value saved elsewhere
     * is picked up.
     */
    public CustomLocation getUserDefaultPostLocation() {
        mDefaultPostLocation = mStorage.load(DEFAULT_POST_LOCATION, CustomLocation.class);
        return mDefaultPostLocation;
    }

    public void setUserDefaultPostLocation(CustomLocation location) {
        mDefaultPostLocation = location;
        save(DEFAULT_POST_LOCATION);
    }

    public CustomLocation getLastKnown() {
        CustomLocation current = LocationHelper.getInstance().getLastKnownLocation();
        if (current == null) {
            current = getDefaultCustomLocation();
        }
        return current;
    }

    /**
     * Unlike getLastKnown, this also falls back when the position lies outside the root area.
     */
    public CustomLocation getLastKnownOrDefault() {
        CustomLocation current = LocationHelper.getInstance().getLastKnownLocation();
        boolean isInRootArea = LocationHelper.getInstance().isInsideRootArea(current);
        if (current == null || !isInRootArea) {
            current = getDefaultCustomLocation();
        }
        return current;
    }

    /**
     * Builds a fresh object on each call with fixed coordinates and address. It links the stored
     * location with id "9007", which is null if that row is not in the database.
     */
    public CustomLocation getDefaultCustomLocation() {
        CustomLocation cl = new CustomLocation();
        Location l = getLocation("9007");
        cl.setLatitude(49.2496);
        cl.setLongitude(-123.11934);
        cl.setAddress("Vancouver, V6B 6B3");
        cl.setNearestListedLocation(l);
        return cl;
    }

    public boolean handleLocationResult(GetLocationsRequest result, NetworkCallback callback) {
        // Not modified on the server but nothing cached locally: reset the cache hash and fetch again
        if (result.httpStatus == 304) {
            int count = dbWorker.getAllLocationsByLocaleCount(Locale.getDefault()
                    .toString());
            if (count == 0) {
                CacheDBWorker worker = new CacheDBWorker();
                worker.updateValue("location", "0");
                worker.close();
                GetLocationsRequest request = new GetLocationsRequest("9007", null);
                // The tags come from the callback's class name, so a callback class named
                // HomeFragment gives the progress tag "progress_HomeFragment".
                request.setProgressTag("progress_" + callback.getClass().getSimpleName());
                request.setTag(callback.getClass()
                        .getSimpleName()).sendMessage();
                // False tells the caller that a new download is in flight and this result should
                // not be used.
                return false;
            }
        }
        return true;
    }

    public List<Location> getAllLocations(String parentLocationId) {
        Cursor c = dbWorker.getLocationChildrenCursor(parentLocationId);
        List<Location> list = new ArrayList<>();
        // An empty or null cursor gives an empty list, and a non-null cursor is closed in both
        // cases.
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            do {
                list.add(new Location(c));
            } while (c.moveToNext());

        }
        if (c != null) {
            c.close();
        }

        return list;
    }

    public Location getLocation(String locationId) {
        return dbWorker.getLocation(locationId);
    }

    public String getLocationHierarchy(String locationId) {
        return dbWorker.getLocationHierarchyString(locationId);
    }

    /**
     * Both nearest-location lookups call the same worker method; they differ only in the boolean
     * flag passed.
     */
    public Location getNearestLocation(double lat, double longi) {
        return dbWorker.getNearestLocation(lat, longi, false);
    }

    public Location getNearestLocationChild(double lat, double lon) {
        return dbWorker.getNearestLocation(lat, lon, true);
    }
}
