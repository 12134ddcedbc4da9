/*
 * Tests following a seller from an ad's detail screen, the lists of followers and followed users,
 * the sign-in prompt for guests, and the empty followers view. Each test signs in or enters as a
 * guest, opens a screen through the app's screen manager, then clicks views. It waits for each
 * asynchronous result before asserting. The user controller's feed holds the followed user ids as
 * one comma-separated string, and the tests check that string after every follow and unfollow. The
 * helpers bobsCarAsAlice and listed supply the loaded detail screen and the names a follow list
 * shows.
 */
package com.ebay.flookcore;

import static com.ebay.flookcore.SellerProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.ItemDetailActivity;
import com.ebay.flookcore.ui.activities.PostAdActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.fragments.follow.FollowGridFragment;
import com.ebay.flookcore.ui.fragments.profile.EditProfileFragment;
import com.network.manager.networking.model.UserProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Following a seller, the follow lists and their empty view. */
public class FollowTest extends AppRun {

    @Test
    public void unfollowFollowAndTheLists() {
        // The signed-in account already follows seller 1002, so the button starts as "Unfollow"
        // and the follower count as "1".
        ItemDetailActivity detail = bobsCarAsAlice();
        Button button = detail.findViewById(R.id.btn_bottom);
        assertEquals("Unfollow", button.getText().toString());

        // The test takes the button being enabled again as the end of the follow request, and only
        // then reads the label, the count and the feed.
        button.performClick();
        waitUntil(button::isEnabled);
        assertEquals("Follow", button.getText().toString());
        assertEquals("0", text(detail, R.id.txt_user_followers_count));
        // Unfollowing the only followed id leaves the feed value as an empty string, not null.
        assertEquals("", AppHelper.userController.getUserFeed().getUsers().getValue());

        button.performClick();
        waitUntil(button::isEnabled);
        assertEquals("Unfollow", button.getText().toString());
        assertEquals("1", text(detail, R.id.txt_user_followers_count));
        // Following again puts the single id back with no separator: "1002".
        assertEquals("1002", AppHelper.userController.getUserFeed().getUsers().getValue());

        // The following count opens the seller's list of the users he follows, in server order.
        detail.findViewById(R.id.view_user_following_count).performClick();
        assertEquals(List.of("Alice Martin", "Carol Singh"), listed(detail));
        // Popping the list returns to the detail screen. Waiting for the count to reload to "1"
        // keeps the followers list from opening before the screen is ready again.
        detail.getSupportFragmentManager().popBackStackImmediate();
        waitUntil(() -> text(detail, R.id.txt_user_followers_count).equals("1"));
        detail.findViewById(R.id.view_user_followers_count).performClick();
        assertEquals(List.of("Alice Martin"), listed(detail));
    }

    @Test
    public void followListButtonsKeepTheFeedAndRecoverFromAFailure() {
        // Alice on the list of whom Bob follows, opened from his car's details.
        ItemDetailActivity detail = bobsCarAsAlice();
        detail.findViewById(R.id.view_user_following_count).performClick();
        listed(detail);
        // Row 1 is the second entry, the same order the first test asserts. Its follow button acts
        // on that user directly from the list.
        Button carol = ((GridView) detail.findViewById(R.id.gridViewMyAds)).getChildAt(1).findViewById(R.id.follow_button);
        carol.performClick();
        waitUntil(carol::isEnabled);
        // A new follow is appended after the existing id: "1002" becomes "1002,1003".
        assertEquals("1002,1003", AppHelper.userController.getUserFeed().getUsers().getValue());
        // The last id of the feed is removed whole.
        carol.performClick();
        waitUntil(carol::isEnabled);
        assertEquals("1002", AppHelper.userController.getUserFeed().getUsers().getValue());

        // A follow that cannot reach the server leaves the row as it was.
        stopServer();
        carol.performClick();
        waitUntil(carol::isEnabled);
        // Once the server is stopped, the button still becomes enabled again, but its label stays
        // "Follow".
        assertEquals("Follow", carol.getText().toString());
    }

    /** Bob's car (2003) in Alice's details, once his follower count (her) has loaded. */
    private static ItemDetailActivity bobsCarAsAlice() {
        HomeActivity home = signIn("alice@example.com", "alice123");
        AppHelper.screenManager.showItemDetail(home, "2003", "1002", false, "");
        ItemDetailActivity detail = next();
        // Returns only after the follower count reads "1", so every caller starts from a fully
        // loaded detail screen.
        waitUntil(() -> text(detail, R.id.txt_user_followers_count).equals("1"));
        return detail;
    }

    @Test
    public void guestGetsLogInDialog() {
        HomeActivity home = enterAsGuest();
        AppHelper.screenManager.showItemDetail(home, "2005", "1003", false, "");
        ItemDetailActivity detail = next();
        waitUntil(() -> text(detail, R.id.txt_user_followers_count).equals("1"));
        // A guest's tap gives the like-login prompt instead of a follow, and the follower count
        // stays at "1".
        detail.findViewById(R.id.btn_bottom).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(detail.getString(R.string.alert_dialog_prompt_to_login_message_like),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("1", text(detail, R.id.txt_user_followers_count));
    }

    @Test
    public void emptyFollowersOfferPostEditAndInvite() {
        HomeActivity home = signIn("dave@example.com", "dave123");
        AppHelper.screenManager.showMyFlookScreen(home);
        SecondLevelActivity hub = next();
        // The followers view is looked up again after waiting, because the hub screen adds it
        // later.
        waitUntil(() -> hub.findViewById(R.id.view_user_followers_count) != null);
        hub.findViewById(R.id.view_user_followers_count).performClick();
        // This account has no followers, so the list shows its empty view, which offers the three
        // buttons used below.
        waitUntil(() -> hub.findViewById(R.id.empty) != null && hub.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        hub.findViewById(R.id.button_post_an_ad).performClick();
        assertTrue(next() instanceof PostAdActivity);
        hub.findViewById(R.id.button_edit_profile).performClick();
        // Edit profile opens a second-level screen whose container holds EditProfileFragment.
        SecondLevelActivity edit = next();
        assertTrue(edit.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EditProfileFragment);

        // The device has one app that can send text.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.nonLocalizedLabel = "Mail";
        // Registering a single handler for plain-text ACTION_SEND gives the invite something to
        // resolve to.
        shadowOf(hub.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        hub.findViewById(R.id.button_invite_friends).performClick();
        Intent chooser = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the invite intent, which already names the only matching package.
        assertEquals("com.example.mail", invite.getComponent().getPackageName());
    }

    /** The display names the follow list of the screen shows, once loaded. */
    /** The names a follow list shows, once it has loaded some. */
    private static List<String> listed(ItemDetailActivity detail) {
        // Four conditions must all hold: the container holds FollowGridFragment, the grid is
        // visible, it has an adapter, and the adapter has at least one item. Without the last one
        // the names could be read before loading and come back empty.
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FollowGridFragment
                && detail.findViewById(R.id.gridViewMyAds).getVisibility() == View.VISIBLE
                && ((GridView) detail.findViewById(R.id.gridViewMyAds)).getAdapter() != null
                && ((GridView) detail.findViewById(R.id.gridViewMyAds)).getAdapter().getCount() > 0);
        GridView grid = detail.findViewById(R.id.gridViewMyAds);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is a UserProfile; the names are collected in grid order.
            names.add(((UserProfile) grid.getAdapter().getItem(i)).getDisplayName());
        }
        return names;
    }
}
