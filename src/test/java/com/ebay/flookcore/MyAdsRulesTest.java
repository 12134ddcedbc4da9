/*
 * Checks the My Ads ordering, filtering and row labels without a server, by building Ad objects in
 * memory with dates relative to the current time. The ad helper sets status, start and end
 * instants and an optional picture, so MyAdsComparator, SearchUserAdsStrategy and
 * MyAdsGridViewAdapter can each be fed exact cases. label renders a single adapter row and reads
 * its state text.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ebay.flookcore.app.utils.MyAdsComparator;
import com.ebay.flookcore.app.utils.search.SearchUserAdsStrategy;
import com.ebay.flookcore.ui.adapters.MyAdsGridViewAdapter;
import com.network.manager.networking.model.Ad;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/** The rules of the account hub's My Ads tab: order, kept ads and state labels. */
public class MyAdsRulesTest extends AppRun {
    /**
     * Milliseconds in an hour and in a day. DAY is a long, so products such as 60 * DAY do not
     * overflow int.
     */
    private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;

    @Test
    public void comparatorOrdersPayableByEndThenExpiringByLatestEndThenNewestStart() {
        MyAdsComparator order = new MyAdsComparator();
        // Either payable: the earlier end first.
        assertTrue(order.compare(ad(Ad.AdStatus.PAYABLE, -10, 10, true), ad(Ad.AdStatus.ACTIVE, -58, 2, true)) > 0);
        // Both expiring within five days: the later end first.
        assertTrue(order.compare(ad(Ad.AdStatus.ACTIVE, -58, 2, true), ad(Ad.AdStatus.ACTIVE, -56, 4, true)) > 0);
        // Otherwise: the newest start first.
        assertTrue(order.compare(ad(Ad.AdStatus.ACTIVE, -56, 4, true), ad(Ad.AdStatus.ACTIVE, -1, 59, true)) > 0);
    }

    @Test
    public void comparatorGivesOneOrderWhateverOrderTheAdsCameIn() {
        Ad payable = ad(Ad.AdStatus.PAYABLE, -10, 10, true);
        Ad expiring = ad(Ad.AdStatus.ACTIVE, -58, 2, true);
        Ad fresh = ad(Ad.AdStatus.ACTIVE, -1, 59, true);
        // Two different input orders must sort to the same list: fresh, then expiring, then
        // payable.
        for (List<Ad> given : Arrays.asList(Arrays.asList(payable, expiring, fresh), Arrays.asList(fresh, payable, expiring))) {
            List<Ad> sorted = new ArrayList<>(given);
            Collections.sort(sorted, new MyAdsComparator());
            assertEquals(Arrays.asList(fresh, expiring, payable), sorted);
        }
    }

    @Test
    public void strategyDropsAdsWithoutPicturesAndCountsThem() {
        SearchUserAdsStrategy strategy = new SearchUserAdsStrategy();
        Ad shown = ad(Ad.AdStatus.ACTIVE, -1, 59, true);
        // The first ad has no pictures and is dropped; the strategy's filtered count becomes 1.
        // The second argument is passed as null.
        List<Ad> sorted = strategy.sort(Arrays.asList(ad(Ad.AdStatus.ACTIVE, -2, 58, false), shown), null);
        assertEquals(Collections.singletonList(shown), sorted);
        assertEquals(1, strategy.getFilteredAds());
    }

    @Test
    public void rowLabelShowsDaysLeftOnlyWithinFiveDaysAndPaymentOrInactiveState() {
        // The end is 3 days and an hour away, so the label shows 3 whole days.
        assertEquals("Expires in 3 days", label(ad(Ad.AdStatus.ACTIVE, -57, 3, true)));
        assertEquals("Expires today", label(ad(Ad.AdStatus.ACTIVE, -60, 0, true)));
        // 30 days left is outside the five-day window, so the label layout is hidden and label
        // returns null.
        assertEquals(null, label(ad(Ad.AdStatus.ACTIVE, -30, 30, true)));
        assertEquals("Payment pending", label(ad(Ad.AdStatus.PAYABLE, -30, 30, true)));
        assertEquals("Inactive", label(ad(Ad.AdStatus.PAUSED, -30, 30, true)));
    }

    /** The row's state label, or null when it is hidden. */
    private static String label(Ad ad) {
        MyAdsGridViewAdapter adapter = new MyAdsGridViewAdapter(RuntimeEnvironment.getApplication());
        adapter.addAll(Collections.singletonList(ad));
        // A FrameLayout parent is passed so the row inflates with layout parameters; position 0 is
        // the one ad added.
        View row = adapter.getRowView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        return row.findViewById(R.id.expires_layout).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.txt_item_expires_in_days)).getText().toString() : null;
    }

    /** An ad started and ending the given days from now (an hour more, so whole days are left). */
    private static Ad ad(Ad.AdStatus status, int startDays, int endDays, boolean withPicture) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        long now = System.currentTimeMillis();
        Ad ad = new Ad();
        // The id mixes start and end days so ads in one test differ; for example, start -10 and
        // end 10 give "990".
        ad.setId(String.valueOf(startDays + 100 * endDays));
        ad.setStatus(status);
        ad.setStartDateTime(format.format(new Date(now + startDays * DAY)));
        // The extra hour keeps the time left just above the whole days, so 3 still reads as 3 and
        // 0 as today after the milliseconds the test takes.
        ad.setEndDateTime(format.format(new Date(now + endDays * DAY + HOUR)));
        if (withPicture) {
            Hashtable<String, ArrayList<String>> pictures = new Hashtable<>();
            pictures.put("large", new ArrayList<>(Collections.singletonList("http://localhost/p.png")));
            ad.setPictures(pictures);
        }
        return ad;
    }
}
