/*
 * Drives ZMoPubPartner through its CustomEventRewardedVideo type under Robolectric against a
 * locally started StubAdServer. The config URL goes in serverExtras. The test then waits for the
 * static AdLoader status to reach AD_LOADED, shows the video, and waits for a "Closed" entry in
 * MoPubRewardedVideoManager.events, which it then prints. It sits in com.mopub.mobileads with
 * those two unimported classes.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.garlalin.adapterpool.moPub.ZMoPubPartner;
import com.garlalin.fetch.AdLoader;
import com.garlalin.watchandengagesdk.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import adserver.StubAdServer;

/** MoPub's part for the MoPub adapter, against the ad server stand-in; Robolectric plays the OS. */
@RunWith(RobolectricTestRunner.class)
public class MoPubExample {

    @Test
    public void run() throws Exception {
        StubAdServer server = StubAdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkHost host = new SdkHost(activity.getApplication());
        CustomEventRewardedVideo video = new ZMoPubPartner();
        // Map.of gives an immutable one-entry map with adConfigUrl as server.baseUrl() plus
        // "/config.json".
        Map<String, String> serverExtras = Map.of("adConfigUrl", server.baseUrl() + "/config.json");

        System.out.println("checkAndInitializeSdk = " + video.checkAndInitializeSdk(activity, new HashMap<String, Object>(), serverExtras));
        // Still initializing: the adapter loads once the SDK reports it is initialized.
        video.loadWithSdkInitialized(activity, new HashMap<String, Object>(), serverExtras);
        // AdLoader.getStatus reads a static field, so this sees the status set by whichever
        // AdLoader instance did the load.
        host.waitFor(() -> AdLoader.getStatus() == AdLoader.STATUS.AD_LOADED);
        System.out.println("hasVideoAvailable = " + video.hasVideoAvailable());
        System.out.println("showVideo:");
        video.showVideo();
        host.watchAd("Paris");
        // Joining the list with toString matches as soon as any recorded event's text contains
        // "Closed".
        host.waitFor(() -> MoPubRewardedVideoManager.events.toString().contains("Closed"));
        System.out.println("MoPubRewardedVideoManager got:");
        for (String event : MoPubRewardedVideoManager.events) {
            System.out.println("  " + event);
        }
        server.stop();
    }
}
