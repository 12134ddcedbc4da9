/*
 * Opens an ad's detail screen for a signed-in user and checks the seller card. That is the title,
 * the seller's name, their follower, following and achievement counts, and the strip of the
 * seller's other ads. Tapping an ad in the strip loads it into the same detail screen.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.ItemDetailActivity;
import com.ebay.flookcore.ui.widgets.PagerContainer;
import com.network.manager.networking.model.Ad;

import org.junit.Test;

/** An ad's seller card shows the seller's profile and their other ads; a tap switches ad. */
public class SellerProfileTest extends AppRun {

    @Test
    public void sellerCardShowsProfileAndSwitchesToAnotherAd() {
        HomeActivity home = signIn("alice@example.com", "alice123");
        // The detail opens from an ad id and a seller id; next() then picks up the activity this
        // starts.
        AppHelper.screenManager.showItemDetail(home, "2003", "1002", false, "");
        ItemDetailActivity detail = next();
        ViewPager strip = ((PagerContainer) detail.findViewById(R.id.pager_container)).getViewPager();
        // Waits for both strip pages and the loaded title; each strip page carries its Ad as the
        // view tag.
        waitUntil(() -> strip.getChildCount() == 2 && text(detail, R.id.txt_item_title).length() > 0);

        assertEquals("2008 Honda Civic", text(detail, R.id.txt_item_title));
        // The name view's text can carry surrounding spaces, hence the trim.
        assertEquals("Bob Chen", text(detail, R.id.tv_user_detail_nickname).trim());
        assertEquals("1", text(detail, R.id.txt_user_followers_count));
        assertEquals("2", text(detail, R.id.txt_user_following_count));
        assertEquals("1", text(detail, R.id.txt_user_achievement_count));
        assertEquals("Ads by Bob Chen", text(detail, R.id.txt_has_ads));

        View laptop = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            if ("Laptop 15 inch".equals(((Ad) strip.getChildAt(i).getTag()).getTitle())) {
                laptop = strip.getChildAt(i);
            }
        }
        // The tap goes to the selectable area inside the page, not to the page view itself.
        laptop.findViewById(R.id.selectableItem).performClick();
        waitUntil(() -> text(detail, R.id.txt_item_title).equals("Laptop 15 inch"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
