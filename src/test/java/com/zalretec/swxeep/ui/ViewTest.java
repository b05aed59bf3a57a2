/*
 * Each test stores a deep-link key, and sometimes a last link, through Utils, then opens
 * ViewActivity directly. It then drives the WebView through ShadowWebView, reading the URL it
 * asked to load and firing client callbacks by hand.
 */
package com.zalretec.swxeep.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.zalretec.swxeep.AndroidHost;
import com.zalretec.swxeep.R;
import com.zalretec.swxeep.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The web view's first and later opens, its errors and navigation. */
@RunWith(AndroidHost.class)
public class ViewTest {
    /**
     * The prefix the activity puts before a bare key to form the page to load.
     */
    private static final String CLICK_LINK = "https://tracker.example/click.php?key=";
    private final Context context = RuntimeEnvironment.getApplication();

    private Activity openView() throws Exception {
        return AndroidHost.start(new Intent(context, ViewActivity.class));
    }

    private static ShadowWebView web(Activity view) {
        return shadowOf((WebView) view.findViewById(R.id.webView));
    }

    @Test
    public void firstOpenLoadsClickLinkAndStoresFinishedPage() throws Exception {
        Utils.setDeeplink(context, "KEY9");
        Activity view = openView();
        WebView webView = view.findViewById(R.id.webView);
        // With no last link stored, the first load is the prefix plus the stored key, and the
        // progress view shows until the page finishes.
        assertEquals(CLICK_LINK + "KEY9", web(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.findViewById(R.id.progress).getVisibility());

        // onPageFinished is called by hand because Robolectric loads nothing; it stores the
        // finished URL as the last link and hides the progress view.
        web(view).getWebViewClient().onPageFinished(webView, "https://tracker.example/offer");
        assertEquals("https://tracker.example/offer", Utils.getLastLink(context));
        assertEquals(View.GONE, view.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void laterOpensLoadLastLinkAndPrefixBareKey() throws Exception {
        Utils.setDeeplink(context, "KEY9");
        Utils.setLastLink(context, "https://tracker.example/offer");
        // A stored last link wins over the key. One starting with https or http loads unchanged;
        // anything else counts as a key, so KEY10 becomes the prefix plus KEY10.
        assertEquals("https://tracker.example/offer", web(openView()).getLastLoadedUrl());
        Utils.setLastLink(context, "http://tracker.example/offer");
        assertEquals("http://tracker.example/offer", web(openView()).getLastLoadedUrl());
        Utils.setLastLink(context, "KEY10");
        assertEquals(CLICK_LINK + "KEY10", web(openView()).getLastLoadedUrl());
    }

    @Test
    public void errorShowsNoInternetAndTryAgainReloads() throws Exception {
        Utils.setDeeplink(context, "KEY11");
        Activity view = openView();
        WebView webView = view.findViewById(R.id.webView);
        View noInternet = view.findViewById(R.id.noInternetLayout);
        // An error for the loading URL brings up the no-internet view.
        web(view).getWebViewClient().onReceivedError(webView, -2, "offline", CLICK_LINK + "KEY11");
        assertEquals(View.VISIBLE, noInternet.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // each load now reports its page as finished, which stores it as the last link
        web(view).performSuccessfulPageLoadClientCallbacks();
        // Cleared so that any value read later can only come from the reload the click makes.
        Utils.setLastLink(context, null);
        view.findViewById(R.id.tryAgain).performClick();
        // Lets whatever the click posted run on the main looper before the checks.
        AndroidHost.pass(100);
        assertEquals(View.GONE, noInternet.getVisibility());
        // Even with the network gone, the first tryAgain after an error hides the view and reloads
        // the prefix plus KEY11.
        assertEquals(CLICK_LINK + "KEY11", Utils.getLastLink(context));

        // offline with no error since: the view shows again and nothing loads
        Utils.setLastLink(context, null);
        view.findViewById(R.id.tryAgain).performClick();
        AndroidHost.pass(100);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        assertNull(Utils.getLastLink(context));
    }

    @Test
    public void backGoesBackInHistoryElseCloses() throws Exception {
        Utils.setDeeplink(context, "KEY11");
        Activity view = openView();
        web(view).setCanGoBack(true);
        // With history, back calls goBack once and keeps the activity open; without history, back
        // finishes it.
        view.onBackPressed();
        assertEquals(1, web(view).getGoBackInvocations());
        assertFalse(view.isFinishing());

        web(view).setCanGoBack(false);
        view.onBackPressed();
        assertTrue(view.isFinishing());
    }
}
