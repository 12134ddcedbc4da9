package com.ebay.flookcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.ebay.flookcore.app.utils.LocationHelper;
import com.ebay.flookcore.ui.flow.DeepLinkManager;
import com.network.manager.networking.NetworkManager;
import com.quickblox.core.LocalBackend;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ClassifiedsServer;

/**
 * Runs the app as Android would under Robolectric, against the stand-in server in this JVM.
 * Robolectric keeps static fields between tests, while a real device starts each run in a new
 * process: after each test the process-wide singletons the app and its libraries keep are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    private static ClassifiedsServer server;
    /** The activities the app showed through next() and signIn(), in order. */
    private static final List<ActivityController<?>> shown = new ArrayList<>();
    /** Those of them that are stopped now. */
    private static final List<ActivityController<?>> stopped = new ArrayList<>();

    /** A device has an id: the app reads it for push subscriptions. */
    @Before
    public void deviceId() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-1");
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void endProcess() throws ReflectiveOperationException {
        stopServer();
        shown.clear();
        stopped.clear();
        LocalBackend.reset();
        clearStatic(Picasso.class, "singleton");
        clearStatic(NetworkManager.class, "sharedInstance");
        clearStatic(DeepLinkManager.class, "instance");
        clearStatic(LocationHelper.class, "INSTANCE");
        // the Facebook SDK's screen helpers of earlier runs would hear of this run's sessions through it
        clearStatic(LocalBroadcastManager.class, "mInstance");
    }

    private static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The stand-in server, started once on the port of the app's api_port setting. */
    public static synchronized ClassifiedsServer server() {
        if (server == null) {
            int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.api_port);
            try {
                server = new ClassifiedsServer(port).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Stops the server; the next server() call starts a new one with fresh data. */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds; network replies arrive from real threads. */
    public static void waitUntil(BooleanSupplier condition) {
        if (!cameTrue(condition, 60000)) {
            throw new AssertionError("timed out waiting");
        }
    }

    /** Like waitUntil, but gives up after the given time; says whether the condition came true. */
    public static boolean cameTrue(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // the app's clock moves on with the real one, so delayed work (image loads) runs too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs a seeded user in as a person would: launcher, welcome, Log in, the form; returns the
     * screen the app opens then (Home).
     */
    public static <T extends Activity> T signIn(String email, String password) {
        server();
        shown.add(Robolectric.buildActivity(com.ebay.flookcore.ui.activities.SplashActivity.class).setup());
        Activity welcome = next();
        welcome.findViewById(R.id.btnLogin).performClick();
        Activity login = next();
        waitUntil(() -> login.findViewById(R.id.auth_edit_email) != null);
        ((android.widget.EditText) login.findViewById(R.id.auth_edit_email)).setText(email);
        ((android.widget.EditText) login.findViewById(R.id.auth_edit_password)).setText(password);
        login.findViewById(R.id.auth_button_log_in).performClick();
        return next();
    }

    /**
     * Enters the app as a guest as a person would: launcher, welcome, Explore; returns the screen
     * the app opens then (Home).
     */
    public static <T extends Activity> T enterAsGuest() {
        server();
        Robolectric.buildActivity(com.ebay.flookcore.ui.activities.SplashActivity.class).setup();
        next().findViewById(R.id.btnExploreKijiji).performClick();
        return next();
    }

    /** Leaves the app as the Home button does: every activity it showed is paused and stopped. */
    public static void leaveApp() {
        for (ActivityController<?> controller : shown) {
            if (!stopped.contains(controller)) {
                controller.pause().stop();
                stopped.add(controller);
            }
        }
    }

    /** Comes back to the app: its last screen is started and resumed again. */
    public static void returnToApp() {
        ActivityController<?> last = shown.get(shown.size() - 1);
        last.restart().resume();
        stopped.remove(last);
    }

    /** Starts the activity the app asked for next, as Android would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // as Android does, the screens that finished are paused before the next one shows,
            // then stopped and destroyed
            List<ActivityController<?>> finishing = new ArrayList<>();
            for (ActivityController<?> earlier : shown) {
                if (earlier.get().isFinishing()) {
                    finishing.add(earlier);
                    if (!stopped.contains(earlier)) {
                        earlier.pause();
                    }
                }
            }
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            for (ActivityController<?> earlier : finishing) {
                if (!stopped.remove(earlier)) {
                    earlier.stop();
                }
                earlier.destroy();
                shown.remove(earlier);
            }
            shown.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
