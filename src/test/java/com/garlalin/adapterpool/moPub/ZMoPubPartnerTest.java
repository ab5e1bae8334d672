/*
 * Drives the MoPub rewarded-video adapter ZMoPubPartner under Robolectric against a local
 * StubAdServer, and checks the callbacks it reports, which MoPubRewardedVideoManager.events
 * records as strings. Each test gets a fresh server, a set-up Activity and an SdkHost. The SdkHost
 * resets the SDK's shared static state and later runs the services and main looper that the
 * adapter's background work needs. The event list is static, so it is cleared in the same setup,
 * or events would carry over from one test to the next.
 */
package com.garlalin.adapterpool.moPub;

import android.app.Activity;

import com.garlalin.fetch.AdLoader;
import com.garlalin.watchandengagesdk.SdkHost;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adserver.StubAdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZMoPubPartnerTest {

    private StubAdServer server;
    private Activity activity;
    private SdkHost host;
    private final ZMoPubPartner partner = new ZMoPubPartner();

    @Before
    public void start() throws Exception {
        server = StubAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new SdkHost(activity.getApplication());
        MoPubRewardedVideoManager.events.clear();
    }

    @After
    public void stop() {
        // Each test starts its own server on a free loopback port, so each one is stopped after
        // its test.
        server.stop();
    }

    @Test
    public void withoutAConfigUrlTheAdapterIsMisconfigured() throws Exception {
        // Empty server extras carry no adConfigUrl, so the test expects false and exactly one load
        // failure, reported with ADAPTER_CONFIGURATION_ERROR.
        assertFalse(partner.checkAndInitializeSdk(activity, new HashMap<String, Object>(), new HashMap<String, String>()));
        assertEquals(List.of("onRewardedVideoLoadFailure(ADAPTER_CONFIGURATION_ERROR) ZMoPubPartner rewardedVideo"), MoPubRewardedVideoManager.events);
    }

    @Test
    public void initializationLoadsAndTheShownAdIsReportedToMoPub() throws Exception {
        Map<String, String> serverExtras = Map.of("adConfigUrl", server.baseUrl() + "/config.json");
        // The first call with a config URL returns true, but the load finishes only after SdkHost
        // has pumped the started services and looper, so the test polls until AdLoader reports
        // AD_LOADED.
        assertTrue(partner.checkAndInitializeSdk(activity, new HashMap<String, Object>(), serverExtras));
        host.waitFor(() -> AdLoader.getStatus() == AdLoader.STATUS.AD_LOADED);
        assertEquals(List.of("onRewardedVideoLoadSuccess ZMoPubPartner rewardedVideo"), MoPubRewardedVideoManager.events);
        // A second call while an ad is loaded returns false, and the final list of exactly four
        // events shows that it reports nothing more.
        assertFalse(partner.checkAndInitializeSdk(activity, new HashMap<String, Object>(), serverExtras));
        assertTrue(partner.hasVideoAvailable());

        partner.showVideo();
        // watchAd plays the video, taps the "Paris" answer and then Close. The wait on four events
        // covers callbacks that come in after Close.
        host.watchAd("Paris");
        host.waitFor(() -> MoPubRewardedVideoManager.events.size() == 4);
        assertEquals(List.of("onRewardedVideoLoadSuccess ZMoPubPartner rewardedVideo",
                "onRewardedVideoStarted ZMoPubPartner rewardedVideo",
                "onRewardedVideoCompleted(success(\"\", -123)) ZMoPubPartner rewardedVideo",
                "onRewardedVideoClosed ZMoPubPartner rewardedVideo"), MoPubRewardedVideoManager.events);
    }
}
