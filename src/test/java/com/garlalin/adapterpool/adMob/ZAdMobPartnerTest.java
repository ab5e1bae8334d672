/*
 * Runs ZAdMobPartner against a StubAdServer started before each test and stopped after it. An
 * SdkHost built on the application waits for asynchronous work and plays ads. Outcomes are read
 * from a RecordingListener. The config URL comes in the server-parameter bundle under "parameter",
 * either as a bare URL or as JSON with an adConfigUrl field. Each step waits through host.waitFor
 * for the listener call it expects before the next step starts.
 */
package com.garlalin.adapterpool.adMob;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.garlalin.watchandengagesdk.SdkHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import adserver.StubAdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZAdMobPartnerTest {

    private StubAdServer server;
    private Activity activity;
    private SdkHost host;
    private final RecordingListener listener = new RecordingListener(false);
    private final ZAdMobPartner adapter = new ZAdMobPartner();

    @Before
    public void start() throws Exception {
        server = StubAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new SdkHost(activity.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Bundle parameter(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", value);
        return bundle;
    }

    @Test
    public void initializeNeedsAnActivityAndAConfigUrl() throws Exception {
        // Three failing cases: an application context instead of an Activity, JSON without
        // adConfigUrl, and an empty bundle. All three report code 1 before initialize returns,
        // since no waiting precedes the assertion.
        adapter.initialize(activity.getApplication(), null, "", listener, parameter(server.baseUrl() + "/config.json"), null);
        adapter.initialize(activity, null, "", listener, parameter("{\"isNativeApp\": true}"), null);
        adapter.initialize(activity, null, "", listener, new Bundle(), null);
        assertEquals(List.of("onInitializationFailed(1)", "onInitializationFailed(1)", "onInitializationFailed(1)"), listener.calls);
        assertFalse(adapter.isInitialized());

        adapter.initialize(activity, null, "", listener, parameter(server.baseUrl() + "/config.json"), null);
        // Success arrives asynchronously as the fourth recorded call.
        host.waitFor(() -> listener.calls.size() == 4);
        assertEquals("onInitializationSucceeded", listener.calls.get(3));
        assertTrue(adapter.isInitialized());
    }

    @Test
    public void loadAndRewardReachTheListener() throws Exception {
        adapter.initialize(activity, null, "", listener, parameter("{\"adConfigUrl\": \"" + server.baseUrl() + "/config.json\"}"), null);
        host.waitFor(() -> listener.calls.contains("onInitializationSucceeded"));
        // The load arguments are null, so the adapter loads using the configuration it fetched
        // during initialize.
        adapter.loadAd(null, null, null);
        host.waitFor(() -> listener.calls.contains("onAdLoaded"));
        adapter.showVideo();
        // The host plays the shown ad. The listener then receives the open, start, completion,
        // reward and close callbacks in order.
        host.watchAd("Paris");
        host.waitFor(() -> listener.calls.contains("onAdClosed"));

        assertEquals(List.of("onInitializationSucceeded", "onAdLoaded", "onAdOpened", "onVideoStarted",
                "onVideoCompleted", "onRewarded(1)", "onAdClosed"), listener.calls);
    }

    @Test
    public void loadErrorsReachTheListenerAsLoadFailures() throws Exception {
        adapter.initialize(activity, null, "", listener, parameter(server.baseUrl() + "/config.json"), null);
        host.waitFor(() -> listener.calls.contains("onInitializationSucceeded"));
        // With no active network, the load fails and reaches the listener as code 2.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        adapter.loadAd(null, null, null);
        host.waitFor(() -> listener.calls.size() == 2);
        assertEquals("onAdFailedToLoad(2)", listener.calls.get(1));
    }
}
