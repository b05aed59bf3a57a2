/*
 * Opens the app info screen directly by intent and checks its version line and its three buttons
 * in turn: rate starts a market view, share starts a chooser, and back finishes the screen.
 */
package com.zalretec.swxeep.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalretec.swxeep.AndroidHost;
import com.zalretec.swxeep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The app info screen. */
@RunWith(AndroidHost.class)
public class AppInfoTest {
    @Test
    public void showsVersionAndRatesSharesAndCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity info = AndroidHost.start(new Intent(context, AppInfoActivity.class));
        // The version is compared as a literal, so a version change must update it.
        assertEquals("v. 1.0.2", ((TextView) info.findViewById(R.id.version)).getText().toString());

        info.findViewById(R.id.rateus).performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the share click
        // sees the share intent, not this one.
        Intent rate = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.zalretec.swxeep", rate.getDataString());

        info.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(info).getNextStartedActivity().getAction());

        info.findViewById(R.id.back).performClick();
        assertTrue(info.isFinishing());
    }
}
