/*
 * Runs a seller's chat flow with two buyers' messages seeded through ChatPeer. The hub's chats tab
 * lists both, newest first, and one opens into its conversation. The chats badge of one ad in My
 * Ads narrows the list to that ad's chat. Deleting that chat drops it from both the app's
 * controller and LocalBackend. myAdsGrid and text are reused by NotifyBuyersTest.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.fragments.myflook.MyAdsListFragment;
import com.network.manager.networking.model.Ad;
import com.quickblox.core.LocalBackend;

import org.junit.Test;

/** The account hub's chats tab lists the seller's conversations; one opens, one per ad, one is deleted. */
public class MyChatsTest extends AppRun {

    @Test
    public void sellerListsOpensFiltersAndDeletesChats() throws Exception {
        ChatPeer.buyerWrites(ChatPeer.ALICE, ChatPeer.BOB, "2003", " $6,500 2008 Honda Civic", "Is the Civic still for sale?");
        // The pause puts the second message later than the first, so the order checked below is
        // fixed.
        Thread.sleep(1100);
        ChatPeer.buyerWrites(ChatPeer.CAROL, ChatPeer.BOB, "2004", " $350 Laptop 15 Inch", "Does the laptop work?");
        HomeActivity home = signIn("bob@example.com", "bob123");
        // Both seeded dialogs must be known to the app before the hub opens.
        waitUntil(() -> AppHelper.messageboxController.getDialogs().size() == 2);
        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hub = next();

        // Unread chats open the hub on its chats tab, newest first.
        waitUntil(() -> hub.findViewById(R.id.my_chats_recycler) != null
                && ((RecyclerView) hub.findViewById(R.id.my_chats_recycler)).getChildCount() == 2);
        RecyclerView chats = hub.findViewById(R.id.my_chats_recycler);
        // Child 0 is the newest chat, Carol's question about the laptop. It is unread, so its
        // marker shows.
        View newest = chats.getChildAt(0);
        assertEquals("Carol Singh", text(newest, R.id.dialog_title));
        assertEquals("Does the laptop work?", text(newest, R.id.last_message));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.new_message_marker).getVisibility());
        assertEquals("Alice Martin", text(chats.getChildAt(1), R.id.dialog_title));

        // Tapping the row's swipe layout opens the conversation, which must hold the one seeded
        // message.
        newest.findViewById(R.id.swipe_layout).performClick();
        SecondLevelActivity conversation = next();
        RecyclerView messages = conversation.findViewById(R.id.messages_recycler);
        waitUntil(() -> messages.getAdapter().getItemCount() == 1);

        // My Ads: the chats badge of the Civic lists its one conversation.
        ((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(0);
        waitUntil(() -> myAdsGrid(hub) != null && myAdsGrid(hub).getCount() == 2);
        GridView grid = myAdsGrid(hub);
        // The Civic is ad 2003; with two ads, its position follows from the first item's id.
        int civic = "2003".equals(((Ad) grid.getAdapter().getItem(0)).getId()) ? 0 : 1;
        // A row view is built from the adapter so its chats badge can be clicked directly.
        grid.getAdapter().getView(civic, null, grid).findViewById(R.id.add_item_messages).performClick();
        SecondLevelActivity filtered = next();
        RecyclerView adChats = filtered.findViewById(R.id.my_chats_recycler);
        waitUntil(() -> adChats.getChildCount() == 1);
        assertEquals("Alice Martin", text(adChats.getChildAt(0), R.id.dialog_title));

        // Delete: long press, the option, then the confirmation.
        BlockSellerTest.chooseOption(adChats, 1);
        // Both the controller and the backend must be down to one dialog before the list is
        // expected to be empty.
        waitUntil(() -> AppHelper.messageboxController.getDialogs().size() == 1 && LocalBackend.DIALOGS.size() == 1);
        waitUntil(() -> adChats.getChildCount() == 0);
    }

    /** The My Ads page's grid (the watchlist page's grid has the same id). */
    static GridView myAdsGrid(SecondLevelActivity hub) {
        // The container holds the tabs fragment, and its child manager holds the pages. This
        // returns null until the My Ads page has a view.
        Fragment tabs = hub.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page instanceof MyAdsListFragment && page.getView() != null) {
                return page.getView().findViewById(R.id.gridViewMyAds);
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
