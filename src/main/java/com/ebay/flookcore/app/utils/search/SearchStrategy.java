/*
 * Base for feed search strategies: subclasses supply the paged request and the client-side sort,
 * and they also implement the adapter's sectioning callbacks. getOpts builds the shared query
 * options from the overridable getSortType, getLocationId, getLatitude and getLongitude hooks,
 * each of which reads the last known location from LocationHelper. Whether coordinates are sent
 * depends on that location falling inside the root area, with a fixed fallback pair used only when
 * GPS is off.
 */
package com.ebay.flookcore.app.utils.search;

import android.os.Bundle;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.models.feeds.CategoryFeed;
import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.app.utils.NetworkUtils;
import com.ebay.flookcore.ui.adapters.AdsGridViewAdapter;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.request.SearchRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class SearchStrategy implements AdsGridViewAdapter.AdSectionGenerator {

    /**
     * Kept as a string because request constructors take the page size as text.
     */
    public static final String PAGE_SIZE = "20";

    public abstract SearchRequest getRequest(int page);

    /**
     * Uses the fully qualified runtime class name, so each concrete strategy class gets its own
     * tag.
     */
    public String getTag() {
        return getClass().getName();
    }

    public abstract List<Ad> sort(List<Ad> ads, CustomLocation currentLocation);

    public Bundle getOpts() {
        Bundle bundle = new Bundle();
        // Sent on every request; sortType is added only when it is not NOTHING, and it carries the
        // enum constant name, e.g. DATE_DESCENDING.
        bundle.putString("pictureRequired", "true");
        if (getSortType() != SortType.NOTHING) {
            bundle.putString("sortType", getSortType().name());
        }

        String locationId = getLocationId();

        if (locationId != null) {
            bundle.putString("locationId", locationId);
        }

        double latitude = getLatitude();
        double longitude = getLongitude();

        CustomLocation location = new CustomLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        // There are three outcomes: inside the root area the last known coordinates are sent;
        // outside it with GPS off the fixed pair is sent; outside it with GPS on no coordinates
        // are sent, leaving only locationId.
        if (LocationHelper.getInstance().isInsideRootArea(location)) {
            bundle.putString("latitude", String.valueOf(latitude));
            bundle.putString("longitude", String.valueOf(longitude));
            bundle.putString("distance", "1000");

        } else if (!NetworkUtils.isGPSEnabled()) {
            // default case if GPS is not enabled
            bundle.putString("latitude", "49.2496");
            bundle.putString("longitude", "-123.11934");
            bundle.putString("distance", "1000");
        }
        return bundle;
    }

    protected SortType getSortType() {
        return SortType.DATE_DESCENDING;
    }

    /**
     * Outside the root area, this picks the location nearest the last known point, or the fixed id
     * 9007 when no point is known; inside it, this takes the nearest listed location of the
     * controller's last known or default location.
     */
    protected String getLocationId() {
        String locationId = null;
        double latitude = getLatitude();
        double longitude = getLongitude();
        CustomLocation location = new CustomLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        if (!LocationHelper.getInstance().isInsideRootArea(location)) {
            CustomLocation lastKnownLocation = LocationHelper.getInstance().getLastKnownLocation();
            if (lastKnownLocation == null) {
                locationId = "9007";
            } else {
                locationId = AppHelper.locationController.getNearestLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()).getLocationId();
            }
        } else {
            locationId = AppHelper.locationController.getLastKnownOrDefault().getNearestListedLocation().getLocationId();
        }

        return locationId;
    }

    protected double getLatitude() {
        CustomLocation mLocation = LocationHelper.getInstance().getLastKnownLocation();
        return mLocation != null? mLocation.getLatitude() : 0.0;
    }

    protected double getLongitude() {
        CustomLocation mLocation = LocationHelper.getInstance().getLastKnownLocation();
        return mLocation != null? mLocation.getLongitude() : 0.0;
    }

    /**
     * Joins the category feed ids with commas, e.g. ids 3 and 7 give "3,7"; returns null rather
     * than an empty string when the list is null or empty.
     */
    protected String getUserCategories() {
        List<CategoryFeed> categories = AppHelper.categoriesController.getCategoryFeedList();
        if (categories != null && !categories.isEmpty()) {
            List<String> categoriesIds = new ArrayList<>();

            for (CategoryFeed category : categories) {
                categoriesIds.add(String.valueOf(category.getId()));
            }

            return StringUtils.join(categoriesIds.iterator(), ',');
        }

        return null;
    }

    public int getFilteredAds() {
        // to be overwritten by strategies that need to filter ads out during sort(). For example, ads that have no pictures.
        return 0;
    }

    public enum SortType {
        PRICE_ASCENDING,
        DATE_DESCENDING,
        NOTHING,
        DISTANCE_ASCENDING
    }

}
