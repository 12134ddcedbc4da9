package com.ebay.flookcore.app.utils;

import com.network.manager.networking.model.Ad;

import java.util.Comparator;

/**
 * A comparator to sort ads by their end or start dates.
 * <p/>
 * Sorting rules:
 * <p/>
 * Ads neither payable nor expiring first, by descending start date
 * Then expiring ads, by descending end date
 * Payable ads last, by ascending end date
 */
public class MyAdsComparator implements Comparator<Ad> {
    @Override
    public int compare(Ad o1, Ad o2) {
        int result;
        // Payable ads come last and are ordered by ascending end date. Negating o2-to-o1 is
        // the same as o1-to-o2, so the earliest end comes first.
        if (o1.isPayable() != o2.isPayable()) {
            result = o1.isPayable() ? 1 : -1;
        } else if (o1.isPayable()) {
            result = (o2.getEndDateTime().compareTo(o1.getEndDateTime())) * -1;
        } else {
            if (o1.isExpiring() != o2.isExpiring()) {
                // Expiring ads come after the remaining ads.
                result = o1.isExpiring() ? 1 : -1;
            } else if (o1.isExpiring()) {
                // When both ads are expiring, the latest end date comes first.
                result = o2.getEndDateTime().compareTo(o1.getEndDateTime());
            } else {
                // Remaining pairs are ordered by newest start date first.
                result = o2.getStartDateTime().compareTo(o1.getStartDateTime());
            }
        }
        return result;
    }
}
