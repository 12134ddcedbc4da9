/*
 * Groups nearby-feed results into distance bands around the user's location and always sorts by
 * ascending distance. getSectionId turns an ad's coordinates into the upper bound of its band in
 * kilometres. getSectionName maps that same bound to a localized label, so both ladders of values
 * must stay in step. The request and list handling come from the feed base class.
 */
package com.ebay.flookcore.app.utils.search;

import android.content.Context;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.core.logger.Logger;
import com.network.manager.networking.model.Ad;
import com.network.manager.util.Utils;

public class SearchNearbyStrategy extends SearchByFeedStrategy {

    /**
     * Reference point for every distance section; it must be non-null whenever getSectionId is
     * called.
     */
    private CustomLocation mUserLocation;

    public SearchNearbyStrategy(CustomLocation userLocation){
        mUserLocation = userLocation;
    }

    @Override
    public double getSectionId(Ad ad){
        // Coordinates arrive as strings, so a null or non-numeric value makes parseDouble throw.
        Double adLat = Double.parseDouble(ad.getAddressLatitude());
        Double adLong = Double.parseDouble(ad.getAddressLongitude());


        Double distanceToAd = Utils.distanceInKilometers(mUserLocation.getLatitude() , mUserLocation.getLongitude(), adLat , adLong );

        Logger.info("distance", String.valueOf(distanceToAd));

        // Section id is the upper bound in km of the distance bucket
        double  sectionLengthInKm = 0;

        // Bands include their upper edge. For example, 0.5 km goes to 1, 0.6 to 1, 1.2 to 3, and
        // 300 to the 251 sentinel. A NaN distance matches no branch and returns 0.
        if ( distanceToAd < 0.5 ) {
            sectionLengthInKm = 0.5;
        } else if ( distanceToAd >= 0.5 && distanceToAd <= 1 ) {
            sectionLengthInKm = 1;
        } else if ( distanceToAd > 1 && distanceToAd <= 3 ) {
            sectionLengthInKm = 3;
        } else if ( distanceToAd > 3 && distanceToAd <= 5 ) {
            sectionLengthInKm = 5;
        } else if ( distanceToAd > 5 && distanceToAd <= 10 ) {
            sectionLengthInKm = 10;
        } else if ( distanceToAd > 10 && distanceToAd <= 20 ) {
            sectionLengthInKm = 20;
        } else if ( distanceToAd > 20 && distanceToAd <= 50 ) {
            sectionLengthInKm = 50;
        } else if ( distanceToAd > 50 && distanceToAd <= 100 ) {
            sectionLengthInKm = 100;
        } else if ( distanceToAd > 100 && distanceToAd <= 250 ) {
            sectionLengthInKm = 250;
        } else if ( distanceToAd > 250 ) {
            sectionLengthInKm = 251;
        }

        return sectionLengthInKm;
    }

    @Override
    public String getSectionName(Context context , double id){
        String sectionName = "";

        // Ids are matched exactly against the constants getSectionId returns. Any other value,
        // such as 0, yields an empty string.
        if ( id == 0.5 ) {
            sectionName = context.getResources().getString(R.string.less_500_m);
        } else if ( id == 1 ) {
            sectionName = context.getResources().getString(R.string.less_1_km);
        } else if ( id == 3 ) {
            sectionName = context.getResources().getString(R.string.less_3_km);
        } else if ( id == 5 ) {
            sectionName = context.getResources().getString(R.string.less_5_km);
        } else if ( id == 10 ) {
            sectionName = context.getResources().getString(R.string.less_10_km);
        } else if ( id == 20 ) {
            sectionName = context.getResources().getString(R.string.less_20_km);
        } else if ( id == 50 ) {
            sectionName = context.getResources().getString(R.string.less_50_km);
        } else if ( id == 100 ) {
            sectionName = context.getResources().getString(R.string.less_100_km);
        } else if ( id == 250 ) {
            sectionName = context.getResources().getString(R.string.less_250_km);
        } else if ( id == 251 ) {
            sectionName = context.getResources().getString(R.string.more_250_km);
        }

        return sectionName;
    }

    @Override
    public boolean sectionsEnabled(){
        return true;
    }

    @Override
    protected SortType getSortType(){
        // This sort type is fixed; unlike the search strategies, this one takes no sort type from
        // outside.
        return SortType.DISTANCE_ASCENDING;
    }


}
