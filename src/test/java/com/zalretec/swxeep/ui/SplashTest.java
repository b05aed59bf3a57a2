/*
 * Covers app start and the splash's choice between OffersActivity and ViewActivity. Three shadows
 * replace the outside services: the advertising ID, Facebook's deferred app link, and Volley's
 * network acting as the Graph API. Each reads a static field set before launch, and the Graph one
 * records every request. Remote config comes from a local HttpServer only when serveConfig sets
 * the stub's system property. Each route test launches, lets the splash run out, then checks the
 * next activity and the key stored in Utils.
 */
package com.zalretec.swxeep.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpServer;
import com.zalretec.swxeep.AndroidHost;
import com.zalretec.swxeep.MyApp;
import com.zalretec.swxeep.R;
import com.zalretec.swxeep.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The start and the splash's routes. The SDKs' servers answer through the shadows below. */
@RunWith(AndroidHost.class)
@Config(shadows = {SplashTest.AdvertisingId.class, SplashTest.DeferredAppLink.class, SplashTest.GraphServer.class})
public class SplashTest {
    // These are static because the shadows' static methods cannot reach the test instance; a null
    // makes that service answer with nothing or an error.
    static String advertisingId;
    static String appLinkTarget;
    static String graphAnswer;
    // Each entry is the request URL, a space, then its body as UTF-8 text.
    static final List<String> graphRequests = new ArrayList<>();

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer configServer;

    @Before
    public void setUp() throws Exception {
        // Statics outlive one test, so each test starts with no ad ID, no app link, no Graph
        // answer and no recorded requests.
        advertisingId = null;
        appLinkTarget = null;
        graphAnswer = null;
        graphRequests.clear();
        // a new process: no remote config activated yet
        Field instance = FirebaseRemoteConfig.class.getDeclaredField("instance");
        // Clearing the stub's private singleton makes the next getInstance build a new one with
        // empty defaults and active values.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Without the property the stub's fetch fails, so a test that does not call serveConfig
        // sees no fetched values.
        System.clearProperty(FirebaseRemoteConfig.URL_PROPERTY);
        if (configServer != null) {
            configServer.stop(0);
        }
    }

    /** Launches the app, lets the 5 s splash pass and returns the activity it opened. */
    private Intent splashLeadsTo() throws Exception {
        Activity splash = AndroidHost.launch();
        // 5100 ms is 51 steps of pass, one more than the 5 s splash takes.
        AndroidHost.pass(5100);
        assertTrue(splash.isFinishing());
        // This is null when the splash started nothing; assertOpens would then fail with a
        // NullPointerException.
        return shadowOf(splash).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startCreatesAppWithSdksAndTheSplash() throws Exception {
        // These hold before any activity starts. MyApp is the Application, and the Facebook SDK is
        // already set up by its provider, with debug and app-event logging on. OneSignal also
        // answers with a subscription state.
        assertTrue(context instanceof MyApp);
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(FacebookSdk.isFullyInitialized());
        assertTrue(FacebookSdk.isDebugEnabled());
        assertTrue(FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS));
        assertNotNull(OneSignal.getPermissionSubscriptionState());

        Activity splash = AndroidHost.launch();
        assertTrue(splash instanceof MainActivity);
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(context.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void withoutDeepLinkOrRemoteConfigOffersOpen() throws Exception {
        // With no config address, no app link and no advertising ID, every source comes back
        // empty, so the splash falls back to offers.
        assertOpens(OffersActivity.class, splashLeadsTo());
        // no advertising ID: no Graph lookup
        assertTrue(graphRequests.isEmpty());
        assertNull(Utils.getDeeplink(context));
    }

    @Test
    public void remoteConfigActiveStoresBaseAndOpensView() throws Exception {
        serveConfig("{\"entries\": {\"is_active\": \"true\"}}");
        // Active config with no link still opens the view, and the key stored is then the base
        // string resource.
        assertOpens(ViewActivity.class, splashLeadsTo());
        assertEquals(context.getString(R.string.base), Utils.getDeeplink(context));
    }

    @Test
    public void sdkDeferredLinkStoresReferrerAndOpensView() throws Exception {
        appLinkTarget = "https://tracker.example/app?referrer=KEY4";
        serveConfig("{\"entries\": {\"is_active\": \"true\"}}");
        // The stored key is the referrer query value of the link's target URL: KEY4 from
        // ?referrer=KEY4.
        assertOpens(ViewActivity.class, splashLeadsTo());
        assertEquals("KEY4", Utils.getDeeplink(context));
    }

    @Test
    public void sdkDeferredLinkWithoutReferrerIsIgnored() throws Exception {
        appLinkTarget = "https://tracker.example/app";
        // A link without a referrer counts as none, and with no config served the splash goes to
        // offers.
        assertOpens(OffersActivity.class, splashLeadsTo());
    }

    @Test
    public void graphDeferredLinkStoresReferrerAndOpensView() throws Exception {
        advertisingId = "ad-5";
        graphAnswer = "{\"applink_url\": \"https://tracker.example/app?referrer=KEY5\"}";
        // No config is served here, so the Graph answer alone opens the view; its applink_url
        // gives KEY5 as the stored key.
        assertOpens(ViewActivity.class, splashLeadsTo());
        assertEquals("KEY5", Utils.getDeeplink(context));
        assertEquals(1, graphRequests.size());
        String request = graphRequests.get(0);
        assertTrue(request, request.startsWith("https://graph.facebook.com/000000000000000/activities "));
        assertTrue(request, request.contains("\"advertiser_id\":\"ad-5\"") && request.contains("\"event\":\"DEFERRED_APP_LINK\""));
    }

    @Test
    public void graphAnswersWithoutReferrerAreIgnored() throws Exception {
        advertisingId = "ad-5";
        graphAnswer = "{\"applink_url\": \"https://tracker.example/app\"}";
        assertOpens(OffersActivity.class, splashLeadsTo());
        // A second launch in the same test: an empty object with no applink_url also leads to
        // offers, and each launch makes one Graph request.
        graphAnswer = "{}";
        assertOpens(OffersActivity.class, splashLeadsTo());
        assertEquals(2, graphRequests.size());
    }

    @Test
    public void graphErrorShowsToast() throws Exception {
        advertisingId = "ad-5";
        // graphAnswer is null, so the Graph request fails with a VolleyError; the splash still
        // opens offers and shows this toast.
        assertOpens(OffersActivity.class, splashLeadsTo());
        assertEquals("Error while handling deeplink.", ShadowToast.getTextOfLatestToast());
    }

    private void serveConfig(String json) throws Exception {
        // Port 0 lets the system pick a free loopback port.
        configServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        configServer.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        configServer.start();
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, "http://127.0.0.1:" + configServer.getAddress().getPort() + "/");
    }

    /** Google Play services' advertising ID: advertisingId, or none as on a device without Play services. */
    @Implements(AdvertisingIdClient.class)
    public static class AdvertisingId {
        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
            // A null ID throws as when Play services are missing;
            // withoutDeepLinkOrRemoteConfigOffersOpen then expects no Graph request.
            if (advertisingId == null) {
                throw new GooglePlayServicesNotAvailableException(9);
            }
            return new AdvertisingIdClient.Info(advertisingId, false);
        }
    }

    /** The Facebook server's deferred app link: appLinkTarget as its target URL, or none. */
    @Implements(AppLinkData.class)
    public static class DeferredAppLink {
        @Implementation
        protected static void fetchDeferredAppLinkData(Context context, AppLinkData.CompletionHandler handler) {
            // The handler is always called, synchronously on the calling thread, with null when no
            // target is set.
            AppLinkData data = null;
            if (appLinkTarget != null) {
                Bundle applink = new Bundle();
                applink.putString("target_url", appLinkTarget);
                // createFromAlApplinkData reads the al_applink_data bundle from the intent, and
                // its target_url becomes the link's target URL.
                data = AppLinkData.createFromAlApplinkData(new Intent().putExtra("al_applink_data", applink));
            }
            handler.onDeferredAppLinkDataFetched(data);
        }
    }

    /** Volley's network, answering as the Graph API: graphAnswer, or an error when there is none. */
    @Implements(Volley.class)
    public static class GraphServer {
        @Implementation
        protected static RequestQueue newRequestQueue(Context context) {
            Network graph = request -> {
                graphRequests.add(request.getUrl() + " " + new String(request.getBody(), StandardCharsets.UTF_8));
                if (graphAnswer == null) {
                    throw new VolleyError("no answer");
                }
                return new NetworkResponse(graphAnswer.getBytes(StandardCharsets.UTF_8));
            };
            // NoCache makes every request reach the network. start spawns Volley's worker threads,
            // so answers come back through the main looper, which AndroidHost.pass drives.
            RequestQueue queue = new RequestQueue(new NoCache(), graph);
            queue.start();
            return queue;
        }
    }
}
