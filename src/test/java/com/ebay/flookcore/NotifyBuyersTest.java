/*
 * Two buyers write to the seller about ad 2001. The ad is then deleted from its detail screen with
 * the notify box ticked. On the notify screen that follows, sending with no buyer chosen is
 * refused with a toast, and sending to one buyer adds the alert only to that buyer's dialog
 * history. The dialog ids returned by ChatPeer.buyerWrites are kept so each history can be read
 * from LocalBackend at the end.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.HomeActivity;
import com.ebay.flookcore.ui.activities.ItemDetailActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.fragments.myflook.NotifyBuyersFragment;
import com.network.manager.networking.model.Ad;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.LocalBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Deleting an ad with chats lets the seller notify the chosen buyers. */
public class NotifyBuyersTest extends AppRun {

    @Test
    public void sellerDeletesAdAndNotifiesTheChosenBuyer() throws Exception {
        String bobs = ChatPeer.buyerWrites(ChatPeer.BOB, ChatPeer.ALICE, "2001", " $250 Oak Dining Table", "Is the table still available?");
        String carols = ChatPeer.buyerWrites(ChatPeer.CAROL, ChatPeer.ALICE, "2001", " $250 Oak Dining Table", "Would you take 200?");
        HomeActivity home = signIn("alice@example.com", "alice123");
        waitUntil(() -> AppHelper.messageboxController.getDialogs().size() == 2);
        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        SecondLevelActivity hub = next();
        ((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(0);
        waitUntil(() -> MyChatsTest.myAdsGrid(hub) != null && MyChatsTest.myAdsGrid(hub).getCount() == 2);
        GridView grid = MyChatsTest.myAdsGrid(hub);
        // The position of ad 2001 among the two ads, taken from the first item's id.
        int table = "2001".equals(((Ad) grid.getAdapter().getItem(0)).getId()) ? 0 : 1;
        // A row view is passed with the position so the click looks like a tap on that row.
        grid.performItemClick(grid.getAdapter().getView(table, null, grid), table, table);

        ItemDetailActivity detail = next();
        // On a device the detail covers the hub, which pauses; next() leaves it resumed, so the
        // app goes to the background and comes back to the detail.
        leaveApp();
        // Dialogs empty while the app is away and fill again on return. Both waits make sure that
        // reload has happened before the delete.
        waitUntil(() -> AppHelper.messageboxController.getDialogs().isEmpty());
        returnToApp();
        waitUntil(() -> AppHelper.messageboxController.getDialogs().size() == 2);
        waitUntil(() -> detail.findViewById(R.id.btn_delete_ad) != null && detail.findViewById(R.id.btn_delete_ad).isShown());
        // The click is repeated on each poll until an alert dialog exists.
        waitUntil(() -> {
            detail.findViewById(R.id.btn_delete_ad).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        // The notify box starts ticked here, where the ad has two chats.
        assertTrue(((CheckBox) reasons.findViewById(R.id.notify_interested_checkbox)).isChecked());
        ListView list = reasons.findViewById(R.id.delete_ad_reasons);
        // The first reason is chosen and delete is pressed at once, with no comment.
        list.performItemClick(null, 0, 0);
        reasons.findViewById(R.id.dialog_delete).performClick();

        SecondLevelActivity hubAgain = next();
        // Unread chats open the hub on its chats tab; the seller goes to My Ads.
        ((ViewPager) hubAgain.findViewById(R.id.viewpager)).setCurrentItem(0);
        waitUntil(() -> hubAgain.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotifyBuyersFragment);
        RecyclerView buyers = hubAgain.findViewById(R.id.recyclervew);
        // Both buyers' rows must be bound before their check boxes are changed.
        waitUntil(() -> buyers.getChildCount() == 2);
        ((CheckBox) buyers.getChildAt(0).findViewById(R.id.notify_checkbox)).setChecked(false);
        ((CheckBox) buyers.getChildAt(1).findViewById(R.id.notify_checkbox)).setChecked(false);
        ((EditText) hubAgain.findViewById(R.id.user_alert_message)).setText("Sorry, the table is sold.");
        shadowOf(hubAgain).clickMenuItem(R.id.send_notify);
        // With every box cleared, sending is refused with this toast.
        assertEquals("Please select at least one buyer.", ShadowToast.getTextOfLatestToast());

        // Bob's row is found by its title rather than assumed to be at position 0.
        int bobsRow = "Bob Chen".equals(MyChatsTest.text(buyers.getChildAt(0), R.id.dialog_title)) ? 0 : 1;
        ((CheckBox) buyers.getChildAt(bobsRow).findViewById(R.id.notify_checkbox)).setChecked(true);
        shadowOf(hubAgain).clickMenuItem(R.id.send_notify);
        waitUntil(() -> "The buyers were notified.".equals(ShadowToast.getTextOfLatestToast()));
        // Bob's dialog now ends with the alert. Carol's still ends with her own question, so she
        // got nothing.
        assertEquals("Sorry, the table is sold.", last(bobs).getBody());
        assertEquals("Would you take 200?", last(carols).getBody());
    }

    /**
     * Reads a dialog's last message while holding the LocalBackend.DIALOGS monitor. A missing or
     * empty history makes it throw.
     */
    private static QBChatMessage last(String dialogId) {
        synchronized (LocalBackend.DIALOGS) {
            List<QBChatMessage> history = LocalBackend.HISTORY.get(dialogId);
            return history.get(history.size() - 1);
        }
    }
}
