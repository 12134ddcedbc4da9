/*
 * Drives the account hub end to end: it seeds server and chat-backend state first, signs in
 * through the UI, then opens the hub from Home's profile menu item and checks what its pages show.
 * Seeding has to come before signIn so the app's first loads already see the views, the paused ad
 * and the unread chat. call sends plain HTTP requests to the local test server. unreadChat writes
 * straight into the shared LocalBackend maps. text reads a TextView found by id, and myAds finds
 * the ads grid inside the tabs fragment's children.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.fragments.myflook.MyAdsListFragment;
import com.ebay.flookcore.ui.fragments.myflook.MyFlookTabsFragment;
import com.ebay.flookcore.ui.fragments.myflook.SignInInvitationFragment;
import com.ebay.flookcore.ui.fragments.welcome.LoginFragment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.LocalBackend;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The profile action on Home opens the account hub. */
public class AccountHubTest extends AppRun {

    /**
     * The hub opens on the third page (index 2) because an unread message exists, so the wait for
     * a non-zero unread count must come before the menu click.
     */
    @Test
    public void userHubShowsProfileAndOwnAdsAndOpensOnUnreadChats() throws Exception {
        // Two people looked at Alice's table, her bike ad is paused and Bob wrote her about the table.
        call("GET", "ads/2001");
        // The second view makes the table's counter 2, which is checked later as "2 views".
        call("GET", "ads/2001");
        // Pauses ad 2002 of user 1001; the grid then labels it "Inactive".
        call("PUT", "users/1001/ads/paused/2002");
        // Chat user 5002 writes to 5001 about ad 2001, which later gives the table's "1" message
        // count and the purple dot.
        unreadChat("2001", 5002, 5001);

        HomeActivity home = signIn("alice@example.com", "alice123");
        waitUntil(() -> AppHelper.messageboxController.getNumberOfUnreadMessages() > 0);
        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hub = next();
        MyFlookTabsFragment tabs = (MyFlookTabsFragment) hub.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPager pager = hub.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        // The description arrives from the network after the screen shows, so the test waits for
        // it rather than asserting once.
        waitUntil(() -> "Vintage furniture and old bikes".equals(text(hub, R.id.txt_user_profile_description)));
        // Trimmed so that whitespace around the nickname in the view does not matter.
        assertEquals("Alice Martin", text(hub, R.id.tv_user_nickname).trim());

        ((ViewGroup) hub.findViewById(R.id.viwTabTitleHolder)).getChildAt(0).performClick();
        // The ads fragment may not have a view yet after the tab click, so myAds can return null
        // until it does; the wait also covers both ads loading.
        waitUntil(() -> myAds(tabs) != null && myAds(tabs).getCount() == 2);
        GridView grid = myAds(tabs);
        // Both ads ended long ago: the later end date first; the paused bike is marked inactive.
        View bike = grid.getAdapter().getView(0, null, grid);
        assertEquals("$480", text(bike, R.id.txt_item_price));
        assertEquals("Inactive", text(bike, R.id.txt_item_expires_in_days));
        View table = grid.getAdapter().getView(1, null, grid);
        assertEquals("2 views", text(table, R.id.ad_item_views));
        assertEquals("Expires today", text(table, R.id.txt_item_expires_in_days));
        assertEquals("1", text(table, R.id.txt_messages_number));
        ImageView dot = table.findViewById(R.id.bg_new_message_ind);
        // The Robolectric shadow records which drawable resource the dot was created from.
        assertEquals(R.drawable.shp_round_dot_purple, shadowOf(dot.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void guestSeesSignInInvitationAndSigningInThereShowsOwnAds() {
        HomeActivity home = enterAsGuest();
        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hub = next();
        waitUntil(() -> hub.findViewById(R.id.singIn) != null);
        // Asks the pager's adapter directly for page 0's fragment; for a guest that page is the
        // sign-in invitation.
        assertTrue(((ViewPager) hub.findViewById(R.id.viewpager)).getAdapter().instantiateItem(null, 0) instanceof SignInInvitationFragment);
        hub.findViewById(R.id.singIn).performClick();
        // Sign-in swaps the fragment inside the hub itself instead of starting a new activity, so
        // next() is not used here.
        waitUntil(() -> hub.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        waitUntil(() -> hub.findViewById(R.id.auth_edit_email) != null);
        ((EditText) hub.findViewById(R.id.auth_edit_email)).setText("bob@example.com");
        ((EditText) hub.findViewById(R.id.auth_edit_password)).setText("bob123");
        hub.findViewById(R.id.auth_button_log_in).performClick();
        // After logging in from the hub, the signed-in user's two seeded ads appear in the same
        // screen.
        waitUntil(() -> hub.findViewById(R.id.gridViewMyAds) != null
                && ((GridView) hub.findViewById(R.id.gridViewMyAds)).getCount() == 2);
    }

    /**
     * Returns null when no ads fragment with a view exists yet, which is why callers check for
     * null.
     */
    private static GridView myAds(MyFlookTabsFragment tabs) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof MyAdsListFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.gridViewMyAds);
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        // The decor view is the root of the whole window, so any id in the activity resolves from
        // it.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A request to the stand-in server, as another user's app or the site would make it. */
    private static void call(String method, String path) throws Exception {
        // server() starts the server on first use, so the port is always that of the running
        // instance.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server().getPort() + "/" + path).openConnection();
        c.setRequestMethod(method);
        // Any status below 300 passes; a redirect or error fails the test at the seeding step.
        assertTrue(c.getResponseCode() < 300);
        c.disconnect();
    }

    /** A chat about the ad on the chat stand-in, with one message from sender the recipient has not read. */
    private static void unreadChat(String adId, int sender, int recipient) {
        QBDialog dialog = new QBDialog("d" + adId);
        dialog.setRoomJid(dialog.getDialogId() + "@muc.chat.local");
        dialog.setType(QBDialogType.GROUP);
        dialog.setOccupantsIds(new ArrayList<>(Arrays.asList(sender, recipient)));
        Map<String, String> data = new HashMap<>();
        // This key ties the chat to the ad, so the ad's row can count its messages.
        data.put("data[ad_id]", adId);
        dialog.setData(data);
        dialog.setLastMessage("Is it still available?");
        QBChatMessage message = new QBChatMessage();
        message.setSenderId(sender);
        message.setBody("Is it still available?");
        // One lock guards all three maps, so a reader that takes the same lock sees the dialog,
        // its history and its unread count together.
        synchronized (LocalBackend.DIALOGS) {
            LocalBackend.DIALOGS.put(dialog.getDialogId(), dialog);
            LocalBackend.HISTORY.put(dialog.getDialogId(), new ArrayList<>(Collections.singletonList(message)));
            // The unread count is kept per occupant: only the recipient has 1 unread.
            LocalBackend.UNREAD.put(dialog.getDialogId(), new HashMap<>(Collections.singletonMap(recipient, 1)));
        }
    }
}
