/*
 * Exercises an own ad's detail screen reached from the account hub's My Ads grid: editing and
 * saving, attaching a video that then plays, deleting with the OTHER reason, and reposting an
 * expired ad. Static helpers chain the steps: sign in, open the hub from the profile menu, wait
 * for the grid to fill, then open an ad by its title. PostAdTest calls titles from here. Each edit
 * ends by running the post service and checking its notification text, then looks at the hub
 * again.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ebay.flookcore.ui.activities.BrightcoveActivity;
import com.ebay.flookcore.ui.activities.ItemDetailActivity;
import com.ebay.flookcore.ui.activities.PostAdActivity;
import com.ebay.flookcore.ui.fragments.details.ItemDetailDataScrollFragment;
import com.ebay.flookcore.ui.fragments.myflook.MyAdsListFragment;
import com.ebay.flookcore.ui.fragments.postad.PostAdMainFragment;
import com.ebay.flookcore.ui.widgets.attributes.WidgetEditText;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.DeleteReason;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** An own ad's detail from My Ads: edit, delete with a reason, repost when expired. */
public class MyAdEditDeleteTest extends AppRun {

    /**
     * Depth-first search over fragments and their child managers that returns the first fragment
     * of the type, or null when none matches at any depth. A null entry fails isInstance and is
     * not recursed into.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = f == null ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The My Ads grid of the account hub, once its ads have loaded. */
    static GridView myAds(FragmentActivity hub) {
        // Each poll looks the fragment up again, because it may not be attached yet. The count
        // check makes callers get a filled grid rather than an empty adapter.
        waitUntil(() -> find(hub.getSupportFragmentManager(), MyAdsListFragment.class) != null
                && find(hub.getSupportFragmentManager(), MyAdsListFragment.class).getView() != null
                && ((GridView) find(hub.getSupportFragmentManager(), MyAdsListFragment.class).getView().findViewById(R.id.gridViewMyAds)).getCount() > 0);
        return find(hub.getSupportFragmentManager(), MyAdsListFragment.class).getView().findViewById(R.id.gridViewMyAds);
    }

    /**
     * Titles are listed in adapter position order, so an index from this list is a position
     * openMyAd can click.
     */
    static List<String> titles(FragmentActivity hub) {
        GridView grid = myAds(hub);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            titles.add(((Ad) grid.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** Opens the ad with the given title from My Ads; its owner's buttons show once it has loaded. */
    static ItemDetailActivity openMyAd(FragmentActivity hub, String title) {
        // The title must be in the grid; otherwise indexOf gives -1 and the click has no valid
        // position.
        myAds(hub).performItemClick(null, titles(hub).indexOf(title), 0);
        ItemDetailActivity detail = next();
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ItemDetailDataScrollFragment);
        // The owner's edit button turning visible is the sign that the detail has loaded.
        BooleanSupplier loaded = () -> detail.findViewById(R.id.btn_edit_ad).getVisibility() == View.VISIBLE;
        // When the first wait runs out, the app goes to the background and back so the screen
        // refills on resume, and the second wait must then succeed.
        if (!cameTrue(loaded, 15000)) {
            // Robolectric can hand the reply to the screen between its launch steps, before its
            // window shows (a device launches it in one step); the screen fills itself on resume.
            leaveApp();
            returnToApp();
            waitUntil(loaded);
        }
        return detail;
    }

    /** The account hub of a signed-in seed user. */
    static FragmentActivity hub() {
        return hub("alice@example.com", "alice123");
    }

    /**
     * Signs in with the given account and opens the hub through the home screen's profile menu
     * item.
     */
    static FragmentActivity hub(String email, String password) {
        Activity home = signIn(email, password);
        shadowOf(home).clickMenuItem(R.id.profile_menu_item);
        return next();
    }

    @Test
    public void editSavesTheAdOnTheServer() {
        ItemDetailActivity detail = openMyAd(hub(), "Road bike 56cm");
        detail.findViewById(R.id.btn_edit_ad).performClick();
        PostAdActivity form = next();
        // The form loads the ad first; once the progress view is hidden, the fields hold the ad's
        // values.
        waitUntil(() -> form.findViewById(R.id.detail_progress_post).getVisibility() != View.VISIBLE);
        assertEquals("Road bike 56cm", ((WidgetEditText) form.findViewById(R.id.post_ad_edit_title)).getEditText().getText().toString());
        // The category is locked: tapping it opens nothing.
        ((WidgetEditText) form.findViewById(R.id.post_ad_category)).getEditText().performClick();
        assertTrue(form.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PostAdMainFragment);
        // Typed through PostAdTest.type so the field takes focus the way a person's input would.
        PostAdTest.type(form, R.id.post_ad_edit_title, "Road bike 56cm, new tires");
        form.findViewById(R.id.post_ad_button_post).performClick();
        // runPostService runs the service that the save click queued. Its notification text tells
        // an update apart from a new post.
        assertEquals(form.getString(R.string.ad_successfully_updated),
                PostAdTest.runPostService().extras.getString(Notification.EXTRA_TEXT));
        // The activity next() yields after the service is taken as the hub, and the edited title
        // must be among its ads.
        assertTrue(titles(next()).contains("Road bike 56cm, new tires"));
    }

    @Test
    public void videoAddedInEditPlaysFromTheDetail() throws IOException {
        ItemDetailActivity detail = openMyAd(hub("bob@example.com", "bob123"), "2008 Honda Civic");
        detail.findViewById(R.id.btn_edit_ad).performClick();
        PostAdActivity form = next();
        waitUntil(() -> form.findViewById(R.id.detail_progress_post).getVisibility() != View.VISIBLE);
        // A 15 s clip: its type, the movie with its header (timescale 600, duration 9000), then media.
        ByteBuffer mp4 = ByteBuffer.allocate(16 + 8 + 108 + 64);
        mp4.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        // moov's size covers its own 8-byte header plus the 108-byte mvhd inside it, 116 in all.
        mp4.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        // After the mvhd header come three zero ints, then the timescale and duration. 9000 / 600
        // gives the clip's 15 seconds.
        mp4.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(600).putInt(9000);
        // Jumps to the end of mvhd, leaving its unwritten bytes zero, so mdat starts at offset
        // 132.
        mp4.position(16 + 8 + 108);
        // mdat's 64 bytes are its 8-byte header followed by 56 zero bytes.
        mp4.putInt(64).put("mdat".getBytes(StandardCharsets.US_ASCII));
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), mp4.array());
        // The device's decoder reads the picked file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(15000, 0));
        PostAdTest.choose(form, R.id.addVideo, clip);
        // Drops the activities queued so far, so the poll below only sees what the video page
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        form.findViewById(R.id.post_ad_button_post).performClick();
        assertEquals(form.getString(R.string.ad_successfully_updated),
                PostAdTest.runPostService().extras.getString(Notification.EXTRA_TEXT));

        // The same ad is reopened from the hub reached after the update, to see the saved video.
        ItemDetailActivity watched = openMyAd(next(), "2008 Honda Civic");
        // The video is the last page; it opens the player once the catalog has answered (before, it says not yet).
        ViewPager pager = watched.findViewById(R.id.pgr_item_images);
        // The last page index is read once and reused on every poll.
        int last = pager.getAdapter().getCount() - 1;
        waitUntil(() -> {
            // The pager is filled again when the ad reloads, so it is turned to its last page each time.
            pager.setCurrentItem(last, false);
            // Pages are found by a tag equal to their position. Before the page is built this
            // returns null and the poll tries again.
            View page = pager.findViewWithTag(last);
            if (page != null) {
                page.performClick();
            }
            // The poll ends as soon as any activity has been started, and next() then takes it as
            // the player.
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        BrightcoveActivity player = next();
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> shadowOf(video).getVideoURIString() != null);
        String url = shadowOf(video).getVideoURIString();
        // The id is the URL's last segment without .mp4; for example, .../videos/abc.mp4 gives
        // abc. That id must appear both in the URL and in the ad's server record as href="1:abc".
        String id = url.substring(url.lastIndexOf('/') + 1).replace(".mp4", "");
        assertEquals("http://localhost:" + server().getPort() + "/videos/" + id + ".mp4", url);
        assertTrue(ItemDetailTest.get("users/1002/ads/2003").contains("href=\"1:" + id + "\""));
        assertTrue(video.isPlaying());
    }

    @Test
    public void deleteWithOtherReasonNeedsACommentAndReturnsToTheHub() {
        ItemDetailActivity detail = openMyAd(hub(), "Road bike 56cm");
        detail.findViewById(R.id.btn_delete_ad).performClick();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = reasons.findViewById(R.id.delete_ad_reasons);
        // Linear scan for the reason whose id name is OTHER. If none exists, the index runs past
        // the list and the test errors.
        int other = 0;
        while (!"OTHER".equals(((DeleteReason) list.getItemAtPosition(other)).getIdNameReason())) {
            other++;
        }
        list.performItemClick(null, other, 0);
        // With OTHER chosen and no comment, delete is disabled. Setting the comment text must
        // enable it for the click below.
        assertFalse(reasons.findViewById(R.id.dialog_delete).isEnabled());
        ((EditText) reasons.findViewById(R.id.delete_ad_reason_comment)).setText("Gave it to a friend");
        reasons.findViewById(R.id.dialog_delete).performClick();
        // After the delete, the ad's title is gone from the hub's grid.
        assertFalse(titles(next()).contains("Road bike 56cm"));
    }

    @Test
    public void expiredAdIsRepostedWithAToast() {
        ItemDetailActivity detail = openMyAd(hub(), "Oak dining table");
        detail.findViewById(R.id.btn_repost_ad).performClick();
        // Reposting finishes the detail screen, and the toast is read only after that.
        waitUntil(detail::isFinishing);
        // The toast's view is a group whose first child holds the message text.
        TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(detail.getString(R.string.action_repost_ad_ok), toast.getText().toString());
    }
}
