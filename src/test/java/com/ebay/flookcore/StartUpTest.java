package com.ebay.flookcore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.SplashActivity;
import com.ebay.flookcore.ui.activities.WelcomeActivity;
import com.network.manager.data.workers.CategoryDBWorker;
import com.network.manager.data.workers.LocationDBWorker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/** The splash downloads categories, locations and flag reasons, then opens the welcome screen. */
public class StartUpTest extends AppRun {

    @Test
    public void guestStartStoresDataAndOpensWelcome() {
        server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(next() instanceof WelcomeActivity);
        String locale = Locale.getDefault().toString();
        assertTrue(new CategoryDBWorker().getAllCategoriesByLocaleCount(locale) > 0);
        assertTrue(new LocationDBWorker().getAllLocationsByLocaleCount(locale) > 0);
        assertFalse(AppHelper.flagReasonController.get().isEmpty());

        // A second start without the databases: the server answers 304 to the stored ETags, and
        // the shipped databases are copied.
        assertTrue(CategoryDBWorker.deleteDatabaseFile() && LocationDBWorker.deleteDatabaseFile());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(next() instanceof WelcomeActivity);
        assertTrue(new CategoryDBWorker().getAllCategoriesByLocaleCount(locale) > 0);
    }

    /** The downloads end before the splash is shown, as when the app is sent away during them; coming back opens the welcome screen. */
    @Test
    public void downloadsEndingUnseenOpenWelcomeOnReturn() {
        server();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start().postCreate(null).resume();
        waitUntil(() -> !AppHelper.flagReasonController.get().isEmpty());
        splash.pause().stop().restart().start().resume().visible();
        assertTrue(next() instanceof WelcomeActivity);
    }

    @Test
    public void serverDownShowsFailureDialogAndOkCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(splash::isFinishing);
    }
}
