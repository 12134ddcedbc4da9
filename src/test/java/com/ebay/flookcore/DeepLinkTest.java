/*
 * Checks how flook: scheme links are routed by DeepLinkActivity. open launches that activity with
 * an ACTION_VIEW intent for the link and returns the first activity it starts, draining any others
 * so each call sees only its own. Before the splash has run, the first link lands on the splash
 * screen. After the splash has run, links reach their screens: an ad detail with the loaded ad,
 * home on a given tab, or a user detail. Unknown hosts, a missing host and an unknown user all
 * fall back to home.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ebay.flookcore.ui.activities.DeepLinkActivity;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.ItemDetailActivity;
import com.ebay.flookcore.ui.activities.SplashActivity;
import com.ebay.flookcore.ui.fragments.feeds.HomeTabsFragment;
import com.network.manager.networking.model.Ad;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's scheme links open the screens they name; a first use goes through the splash. */
public class DeepLinkTest extends AppRun {

    /** Opens the link; returns the screen it shows (a back stack below it is started with it). */
    private static Intent open(String link) {
        Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // Routing can complete after setup returns, for example once the viewad link's ad is
        // loaded, so the first start is polled for.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The empty loop consumes the back-stack intents started along with the target, leaving
        // the queue empty for the next open.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the parents of the back stack
        }
        return shown;
    }

    @Test
    public void linksOpenTheirScreens() {
        server();
        assertEquals(SplashActivity.class.getName(), open("flook://explore").getComponent().getClassName());
        // Running the splash once completes the first use, so the links that follow skip it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next();

        Intent ad = open("flook://viewad/2003");
        assertEquals(ItemDetailActivity.class.getName(), ad.getComponent().getClassName());
        Bundle params = ad.getBundleExtra("fragment_params");
        // The bundle's class loader is set to Ad's loader so getParcelable can rebuild the Ad it
        // carries.
        params.setClassLoader(Ad.class.getClassLoader());
        assertEquals("2008 Honda Civic", ((Ad) params.getParcelable("currentAd")).getTitle());

        Intent recent = open("flook://explore/recent");
        assertEquals(HomeActivity.class.getName(), recent.getComponent().getClassName());
        // The default of -1 makes a missing tabIndex fail the comparison instead of matching by
        // chance.
        assertEquals(HomeTabsFragment.HOME_TAB_INDEX.RECENT.getOrder(), recent.getIntExtra("tabIndex", -1));

        Intent profile = open("flook://user/1002");
        assertEquals(ItemDetailActivity.class.getName(), profile.getComponent().getClassName());

        Intent other = open("flook://nothing");
        // An unknown host still opens a screen, on the MY_FEED tab.
        assertEquals(HomeTabsFragment.HOME_TAB_INDEX.MY_FEED.getOrder(), other.getIntExtra("tabIndex", -1));
    }

    @Test
    public void linkWithoutHostOpensHome() {
        server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        next();
        Intent home = open("flook:");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void unknownUserFallsBackToHome() {
        server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        next();
        Intent home = open("flook://user/999999");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
