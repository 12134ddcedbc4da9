/*
 * Starts the app from the splash activity and waits for the welcome activity's pager, then checks
 * that the pager has four tutorial pages. It then clicks the login, sign-up and terms controls in
 * turn, checking that each opens a second-level activity with the matching fragment in its
 * container. Last, the explore button must open the home activity. Every click goes to the same
 * welcome activity, so each step relies on it still answering after the previous screen opened.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.activities.SplashActivity;
import com.ebay.flookcore.ui.activities.WelcomeActivity;
import com.ebay.flookcore.ui.fragments.settings.TermsOfUseFragment;
import com.ebay.flookcore.ui.fragments.welcome.LoginFragment;
import com.ebay.flookcore.ui.fragments.welcome.SignupFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The welcome screen's tutorial and the screens its buttons and terms link open. */
public class WelcomeTest extends AppRun {

    @Test
    public void welcomeShowsTutorialAndOpensItsScreens() {
        server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        WelcomeActivity welcome = next();
        // The pager is polled for before it is read; reading it at once could give null and fail
        // the adapter call below.
        waitUntil(() -> welcome.findViewById(R.id.viewpager) != null);
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        // Four tutorial pages are expected, counted through the pager's adapter.
        assertEquals(4, pager.getAdapter().getCount());

        welcome.findViewById(R.id.btnLogin).performClick();
        SecondLevelActivity login = next();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);

        welcome.findViewById(R.id.btnSigUp).performClick();
        SecondLevelActivity signUp = next();
        assertTrue(signUp.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignupFragment);

        welcome.findViewById(R.id.welcome_layout_wrapper_terms).performClick();
        SecondLevelActivity terms = next();
        assertTrue(terms.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TermsOfUseFragment);

        welcome.findViewById(R.id.btnExploreKijiji).performClick();
        assertTrue(next() instanceof HomeActivity);
    }
}
