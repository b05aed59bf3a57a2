/*
 * Prints rather than asserts. It shows the Application class and the launcher activity's visible
 * text, then, after 5 s of looper time, the same for any activity the splash started. The two show
 * methods walk the decor view tree depth first.
 */
package com.zalretec.swxeep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android starts it, under Robolectric (the host here): the Application and the
 * launcher activity named in AndroidManifest.xml, then 5 s of the splash, then the screen that it
 * opens. Not part of the plain test run: mvn -q test -Dtest=AppStart
 */
@RunWith(AndroidHost.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = AndroidHost.launch();
        show(activity);
        AndroidHost.pass(5000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // When the splash started nothing, only the first screen is printed.
        if (next != null) {
            activity = AndroidHost.start(next);
            AndroidHost.pass(500);
            show(activity);
        }
    }

    private static void show(Activity activity) {
        System.out.println("Open: " + activity.getClass().getName());
        show(activity.getWindow().getDecorView());
    }

    private static void show(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden group drops its
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons extend TextView, so their labels print here as well.
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            // Only the URL last asked to load is shown; Robolectric renders no page.
            System.out.println("  web view loaded " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
