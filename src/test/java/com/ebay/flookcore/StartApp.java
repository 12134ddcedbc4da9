/*
 * A runner rather than a check: it starts the server and the launcher, and echoes each new
 * progress text of the splash while polling. It then prints every visible, non-empty text of the
 * first screen the splash starts, under a bracketed screen name.
 */
package com.ebay.flookcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ebay.flookcore.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): runs the stand-in server and the app from its launcher, SplashActivity,
 * and prints what each screen shows. Not a test: run it by name.
 */
public class StartApp extends AppRun {

    @Test
    public void start() {
        server();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView progress = splash.findViewById(R.id.text_detail);
        StringBuilder shown = new StringBuilder();
        waitUntil(() -> {
            String text = progress.getText().toString();
            // A text is appended only when it differs from the last printed line, so repeated
            // polls do not echo the same progress twice, though an earlier text can print again
            // after a different one.
            if (!shown.toString().endsWith(text + "\n")) {
                shown.append(text).append('\n');
                System.out.println("[Splash] " + text);
            }
            // peek leaves the started intent queued, so next() can still take it below.
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Activity screen = next();
        waitUntil(() -> true);
        System.out.println("[" + screen.getClass().getSimpleName() + "]");
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible view hides its whole subtree, so the walk stops there; children print at
        // the same indent as their parent.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
