/*
 * Checks the achievements grid that the profile's achievement counter opens, both from the user's
 * own hub and from another user's item detail, and that a badge's detail arguments survive a
 * parcel round trip. badge finds a grid row by its label. tickOnProfile opens that badge's detail
 * and clicks its checkbox. achieves and primary read the server's achieve records as raw JSON text
 * and check them by string search.
 */
package com.ebay.flookcore;

import static com.ebay.flookcore.SellerProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.ItemDetailActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.fragments.achievements.AchievementDetailFragment;
import com.network.manager.networking.model.purchases.Achievement;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile's achievements, earned and available, and one badge put on the profile; a badge
 * ticked on another user's achievements changes nothing of theirs.
 */
public class AchievementsTest extends AppRun {

    @Test
    public void badgesShownAndOnePutOnProfile() throws Exception {
        HomeActivity home = signIn("alice@example.com", "alice123");
        AppHelper.screenManager.showMyFlookScreen(home);
        SecondLevelActivity hub = next();
        // The counter shows the earned badges; it is compared as text once the view exists.
        waitUntil(() -> hub.findViewById(R.id.txt_user_achievement_count) != null && text(hub, R.id.txt_user_achievement_count).equals("2"));
        hub.findViewById(R.id.view_user_achievement_count).performClick();
        // Three rows: two earned badges and one available.
        waitUntil(() -> hub.findViewById(R.id.grdAchievements) != null
                && ((RecyclerView) hub.findViewById(R.id.grdAchievements)).getChildCount() == 3);
        RecyclerView grid = hub.findViewById(R.id.grdAchievements);
        assertEquals("My achievements", hub.getSupportActionBar().getTitle().toString());
        // Earned: First post (shown on the profile, checked) and Social; available: Popular.
        assertEquals(View.VISIBLE, badge(grid, "First post").findViewById(R.id.chkAchievementItem).getVisibility());
        assertEquals(View.GONE, badge(grid, "Social").findViewById(R.id.chkAchievementItem).getVisibility());
        assertTrue(badge(grid, "Popular") != null);

        tickOnProfile(hub, grid, "Social");
        assertEquals("Social now shows below your name on your profile.", ShadowToast.getTextOfLatestToast());
        // Record 4001 is still listed, but the primary flag has moved from 4001 to 4002.
        waitUntil(() -> achieves().contains("\"_id\":\"4001\"") && primary("4002") && !primary("4001"));
    }

    @Test
    public void badgeTickedOnAnotherUsersAchievementsLeavesTheirRecords() {
        HomeActivity home = signIn("bob@example.com", "bob123");
        // The signed-in user views ad 2001 of user 1001, so the grid shows that other user's
        // achievements.
        AppHelper.screenManager.showItemDetail(home, "2001", "1001", false, "");
        ItemDetailActivity detail = next();
        waitUntil(() -> text(detail, R.id.txt_user_achievement_count).equals("2"));
        detail.findViewById(R.id.view_user_achievement_count).performClick();
        waitUntil(() -> detail.findViewById(R.id.grdAchievements) != null
                && ((RecyclerView) detail.findViewById(R.id.grdAchievements)).getChildCount() == 3);
        tickOnProfile(detail, detail.findViewById(R.id.grdAchievements), "Social");
        // cameTrue gives false if, for the whole 3 seconds, 4002 stays non-primary and 4001 stays
        // primary.
        assertFalse(cameTrue(() -> primary("4002") || !primary("4001"), 3000));
    }

    @Test
    public void badgeShownInItsDetailSurvivesTheScreenBeingSavedAndRestored() {
        Achievement badge = new Achievement();
        badge.setAchievementKey("social");
        badge.setNameEn("Social");
        badge.setCriteriaEn(new String[]{"Follow 5 users"});
        badge.setOwned(true);
        // getInstance stores the badge in the fragment's arguments, read back below under
        // "achievement".
        Bundle saved = AchievementDetailFragment.getInstance(badge, "1001").getArguments();

        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise readBundle would read from the end of the written data.
        parcel.setDataPosition(0);
        // The class loader lets the bundle rebuild the Achievement parcelable.
        Bundle restored = parcel.readBundle(Achievement.class.getClassLoader());
        parcel.recycle();

        Achievement back = restored.getParcelable("achievement");
        assertEquals("Social", back.getNameEn());
        assertEquals("Follow 5 users", back.getCriteriaEn()[0]);
        assertTrue(back.isOwned());
    }

    private static void tickOnProfile(Activity screen, RecyclerView grid, String name) {
        badge(grid, name).performClick();
        // The detail is looked up in the framework fragment manager, under the empty tag.
        waitUntil(() -> screen.getFragmentManager().findFragmentByTag("") instanceof AchievementDetailFragment);
        View detail = screen.getFragmentManager().findFragmentByTag("").getView();
        assertEquals(name, ((TextView) detail.findViewById(R.id.achievement_title)).getText().toString());
        detail.findViewById(R.id.achievement_control_layout).findViewById(R.id.achievement_checkBox).performClick();
    }

    private static View badge(RecyclerView grid, String name) {
        // Only rows laid out as children are searched; returns null if no label matches.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.txtAchievementItemDescription)).getText().toString())) {
                return item;
            }
        }
        return null;
    }

    private static boolean primary(String id) {
        String all = achieves();
        int at = all.indexOf("\"_id\":\"" + id + "\"");
        // Checks that the first "is_primary" key after the record's _id holds true: when it holds
        // false, the first true match lies later or is -1, so the positions differ.
        return all.indexOf("\"is_primary\":true", at) == all.indexOf("\"is_primary\"", at);
    }

    /** Alice's achieve records as the chat service's custom-object path answers them. */
    private static String achieves() {
        return ItemDetailTest.get("data/achieves.json?kijiji_user_id=1001");
    }
}
