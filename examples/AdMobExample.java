/*
 * Drives the ZAdMobPartner adapter end to end under Robolectric against a locally started
 * StubAdServer, recording AdMob listener callbacks in a RecordingListener. It runs one initialize
 * with the application context on an adapter that is then dropped, and a second with the Activity
 * on the adapter that goes on to load and show. After each step, host.waitFor holds the next step
 * back until the listener has recorded that step's callback.
 */
import android.app.Activity;
import android.os.Bundle;

import com.garlalin.adapterpool.adMob.RecordingListener;
import com.garlalin.adapterpool.adMob.ZAdMobPartner;
import com.garlalin.watchandengagesdk.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.StubAdServer;

/** AdMob's part for the AdMob adapter, against the ad server stand-in; Robolectric plays the OS. */
@RunWith(RobolectricTestRunner.class)
public class AdMobExample {

    @Test
    public void run() throws Exception {
        StubAdServer server = StubAdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkHost host = new SdkHost(activity.getApplication());
        RecordingListener listener = new RecordingListener(true);
        Bundle serverParameters = new Bundle();
        // The server parameter is a JSON string under the key "parameter", whose adConfigUrl is
        // server.baseUrl() plus "/config.json", so the adapter's config comes from the server
        // started above.
        serverParameters.putString("parameter", "{\"adConfigUrl\": \"" + server.baseUrl() + "/config.json\"}");

        System.out.println("initialize with the application context:");
        new ZAdMobPartner().initialize(activity.getApplication(), null, "", listener, serverParameters, null);

        System.out.println("initialize with the Activity:");
        ZAdMobPartner adapter = new ZAdMobPartner();
        adapter.initialize(activity, null, "", listener, serverParameters, null);
        // loadAd comes only after onInitializationSucceeded is recorded. In the same way,
        // showVideo waits for onAdLoaded.
        host.waitFor(() -> listener.calls.contains("onInitializationSucceeded"));
        System.out.println("loadAd:");
        adapter.loadAd(null, serverParameters, null);
        host.waitFor(() -> listener.calls.contains("onAdLoaded"));
        System.out.println("showVideo:");
        adapter.showVideo();
        host.watchAd("Paris");
        host.waitFor(() -> listener.calls.contains("onAdClosed"));
        server.stop();
    }
}
