/*
 * Pages through the results of GetUserAdsRequest, keeps only the ads that have pictures, sorts
 * them with MyAdsComparator and shows them without sections.
 */
package com.ebay.flookcore.app.utils.search;

import android.content.Context;

import com.ebay.flookcore.app.models.CustomLocation;
import com.ebay.flookcore.app.utils.MyAdsComparator;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.request.GetUserAdsRequest;
import com.network.manager.networking.request.SearchRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchUserAdsStrategy extends SearchStrategy {
    private int filteredAds = 0;

    @Override
    public List<Ad> sort(List<Ad> ads, CustomLocation currentLocation) {
        ArrayList<Ad> adsWithPictures = getAdsWithPictures(ads);
        // Overwritten on each sort call, not accumulated: 20 ads with 3 lacking pictures store 3
        // and return 17.
        filteredAds = ads.size() - adsWithPictures.size();

        Collections.sort(adsWithPictures, new MyAdsComparator());
        return adsWithPictures;
    }

    // Ads with no pictures are dropped during sort(), so keep track of how many were removed
    @Override
    public int getFilteredAds() {
        return filteredAds;
    }

    @Override
    public SearchRequest getRequest(int page) {
        // The caller numbers the pages, and each page is sent as text along with the shared page
        // size.
        return new GetUserAdsRequest(String.valueOf(page), PAGE_SIZE, false);
    }

    @Override
    public double getSectionId(Ad ad) {
        // All ads share id 0 and get no header text, matching sectionsEnabled reporting false.
        return 0;
    }

    @Override
    public String getSectionName(Context context, double sectionId) {
        return null;
    }

    @Override
    public boolean sectionsEnabled() {
        return false;
    }

    // Filter out the Ads that contain no pictures
    private ArrayList<Ad> getAdsWithPictures(List<Ad> ads) {
        ArrayList<Ad> adsWithPictures = new ArrayList<>();
        // A null list yields an empty result rather than an exception.
        if (ads != null) {
            for (Ad ad : ads) {
                if (ad.hasPictures()) {
                    adsWithPictures.add(ad);
                }
            }
        }
        return adsWithPictures;
    }
}
