/*
 * Groups ads into recency sections by turning each ad's start time into a numeric section id and
 * mapping that id back to a header string. getSectionId measures hour and calendar-day gaps from
 * mCurrentDate, which is fixed when the strategy is built, while its today test uses the clock at
 * call time. getSectionName maps the same set of ids onto header and weekday arrays, so both
 * methods must change together.
 */
package com.ebay.flookcore.app.utils.search;

import android.content.Context;
import android.text.format.DateUtils;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.utils.Utils;
import com.network.manager.networking.model.Ad;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SearchRecentStrategy extends SearchByFeedStrategy {
    private Date mCurrentDate;

    public SearchRecentStrategy() {
        mCurrentDate = Calendar.getInstance().getTime();
    }

    @Override
    public double getSectionId(Ad ad) {
        double sectionMode;

        long diff = mCurrentDate.getTime() - ad.getStartDateTimeAsDate().getTime();
        // toHours truncates, so 119 minutes gives 1 and section 1; a start time in the future
        // gives a negative count and section 0.
        long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
        boolean isToday = DateUtils.isToday(ad.getStartDateTimeAsDate().getTime());

        // Corresponds to:  Last hour, ListedAt 1 hour ago, Today, Yesterday, within a week, older
        if (diffHours < 1) {
            sectionMode = 0;
        } else if (diffHours < 2) {
            sectionMode = 1;
        } else if (isToday) {
            sectionMode = 9;
        } else {
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTime(mCurrentDate);

            Calendar creationDate = Calendar.getInstance();
            creationDate.setTime(ad.getStartDateTimeAsDate());
            // Days of year are compared, so the length of each earlier year is deducted from the
            // ad's day of year first.
            int currentDateDayOfYear = currentDate.get(Calendar.DAY_OF_YEAR);
            int creationDateDayOfYear = creationDate.get(Calendar.DAY_OF_YEAR);
            // Example: an ad on day 365 of a 365-day year, with now at day 3 of the next year: 365
            // minus 365 leaves 0, giving a gap of 3.
            while (creationDate.get(Calendar.YEAR) < currentDate.get(Calendar.YEAR)) {
                creationDateDayOfYear -= creationDate.getActualMaximum(Calendar.DAY_OF_YEAR);
                creationDate.add(Calendar.YEAR, 1);
            }

            if (currentDateDayOfYear - creationDateDayOfYear == 1) {
                sectionMode = 10;
            } else if (currentDateDayOfYear - creationDateDayOfYear > 6) {
                sectionMode = 8;
            } else {
                // Holds a gap of 2 to 6, or 0 when the ad falls on mCurrentDate's day but the
                // clock's date has since moved past it.
                sectionMode = currentDateDayOfYear - creationDateDayOfYear;
            }
        }

        return sectionMode;
    }

    @Override
    public String getSectionName(Context context, double sectionId) {
        String sectionName;
        // Ids 0, 1, 9, 10 and 8 take header entries 1 to 5; entry 0 is never read, and any other
        // id falls back to entry 5, the same as id 8.
        if (sectionId == 0) {
            sectionName = context.getResources().getStringArray(R.array.minutes_headers_texts)[1];
        } else if (sectionId == 1) {
            sectionName = context.getResources().getStringArray(R.array.minutes_headers_texts)[2];
        } else if (sectionId == 9) {
            sectionName = context.getResources().getStringArray(R.array.minutes_headers_texts)[3];
        } else if (sectionId == 10) {
            sectionName = context.getResources().getStringArray(R.array.minutes_headers_texts)[4];
        } else if (sectionId == 8) {
            sectionName = context.getResources().getStringArray(R.array.minutes_headers_texts)[5];
        } else if (sectionId >= 2 && sectionId < 7) {
            // days of the week instead of days ago up to 7
            sectionName = context.getResources().getStringArray(R.array.days_of_week)[Utils.dayOfWeekSince((int) sectionId) - 1];
        } else {
            sectionName = context.getResources().getStringArray(R.array.minutes_headers_texts)[5];
        }
        return sectionName;
    }

    @Override
    public boolean sectionsEnabled() {
        return true;
    }

}
