/*
 * Signs in a user with no feed, whose home tabs show the category chooser. It picks Bikes and
 * checks that My Feed then lists exactly the one matching ad. Then it reopens the chooser from the
 * hub's settings, adds Buy & Sell, presses back and confirms the save dialog. After that, the
 * user's feed holds both category ids.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.fragments.feeds.HomeTabsFragment;
import com.ebay.flookcore.ui.fragments.feeds.PersonalizeMyFeedsFragment;
import com.network.manager.networking.model.Ad;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** A user without feed categories picks them; My Feed then shows their ads. */
public class PersonalizeMyFeedTest extends AppRun {

    /** Taps the category shown with this name. */
    private static void pick(Fragment chooser, String name) {
        // Only rows that are laid out are searched, so a category off screen is reported as
        // missing.
        RecyclerView grid = chooser.getView().findViewById(R.id.grdPersonalize);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.txtPersonalizeItemDescription);
            // contentEquals compares directly with the view's CharSequence.
            if (text != null && name.contentEquals(text.getText())) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test when no visible row carries the name.
        throw new AssertionError("no category " + name);
    }

    @Test
    public void userWithoutFeedPicksCategoriesAndLaterSavesChangesOnLeaving() {
        HomeActivity home = signIn("carol@example.com", "carol123");
        HomeTabsFragment tabs = (HomeTabsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment chooser = tabs.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonalizeMyFeedsFragment).findFirst().get();
        // Done is disabled before any pick and enabled after one.
        assertFalse(chooser.getView().findViewById(R.id.butDone).isEnabled());
        pick(chooser, "Bikes");
        assertTrue(chooser.getView().findViewById(R.id.butDone).isEnabled());
        chooser.getView().findViewById(R.id.butDone).performClick();

        // The feed is created on the server and My Feed shows its category's ads.
        waitUntil(() -> HomeFeedsTest.count(tabs, "MyFeeds") > 0);
        assertEquals("Road bike 56cm", ((Ad) HomeFeedsTest.grid(tabs, "MyFeeds").getAdapter().getItem(0)).getTitle());
        assertEquals(1, HomeFeedsTest.count(tabs, "MyFeeds"));

        // From settings: a change, then leaving, asks to save; yes updates the feed.
        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hub = next();
        // The test waits until the settings button has a listener, since a click before that does
        // nothing.
        waitUntil(() -> hub.findViewById(R.id.my_settings_btn) != null && hub.findViewById(R.id.my_settings_btn).hasOnClickListeners());
        hub.findViewById(R.id.my_settings_btn).performClick();
        waitUntil(() -> hub.findViewById(R.id.listViewMoreSettings) != null);
        ((ListView) hub.findViewById(R.id.listViewMoreSettings)).performItemClick(null, 1, 1);
        waitUntil(() -> hub.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PersonalizeMyFeedsFragment);
        pick(hub.getSupportFragmentManager().findFragmentById(R.id.container), "Buy & Sell");
        // Back with an unsaved change shows the save dialog instead of leaving.
        hub.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(hub.getString(R.string.save_categories_changes_dialog_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After "yes", two feed categories are expected, and the saved ids are compared in order.
        waitUntil(() -> AppHelper.categoriesController.getCategoryFeedList().size() == 2);
        assertEquals(Arrays.asList("15", "12"), AppHelper.userController.getUserFeed().getCategoryIds());
    }
}
