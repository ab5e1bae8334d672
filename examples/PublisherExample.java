/*
 * Walks a publisher's calls to the static ZedoWatchAndEngage API under Robolectric against a
 * locally started StubAdServer, recording callbacks in an SdkHost.Recorder. It calls loadAd before
 * initialize, then runs initialize, loadAd, showAd and host.watchAd, and finally fires the
 * scheduled FireUrl alarm and waits for DefaultManager.urlFireState. Each waitFor holds the test
 * until its condition holds.
 */
import android.app.Activity;

import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.SdkHost;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.StubAdServer;

/** A publisher app's part for the ad SDK, against the ad server stand-in; Robolectric plays the OS. */
@RunWith(RobolectricTestRunner.class)
public class PublisherExample {

    @Test
    public void run() throws Exception {
        StubAdServer server = StubAdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkHost host = new SdkHost(activity.getApplication());
        SdkHost.Recorder behavior = new SdkHost.Recorder(true);

        System.out.println("loadAd before initialize:");
        ZedoWatchAndEngage.loadAd(activity);
        // Only isInitialized is printed here; the "no callback" text is part of the printed line.
        System.out.println("  isInitialized = " + ZedoWatchAndEngage.isInitialized() + ", no callback");

        System.out.println("initialize(" + server.baseUrl() + "/config.json):");
        ZedoWatchAndEngage.initialize(server.baseUrl() + "/config.json", behavior, activity);
        // The wait ends on either initialization outcome, so a failure also lets the test go on to
        // loadAd.
        host.waitFor(() -> behavior.calls.contains("onInitialized") || behavior.calls.contains("onInitializationFailed"));

        System.out.println("loadAd:");
        ZedoWatchAndEngage.loadAd(activity);
        // The same applies here: onError ends the wait just as onAdLoaded does.
        host.waitFor(() -> behavior.calls.contains("onAdLoaded") || behavior.calls.contains("onError"));
        System.out.println("isAdAvailable = " + ZedoWatchAndEngage.isAdAvailable());

        System.out.println("showAd:");
        ZedoWatchAndEngage.showAd(activity);
        host.watchAd("Paris");
        host.waitFor(() -> behavior.calls.contains("onAdClosed"));
        System.out.println("The FireUrl alarm goes off:");
        host.fireAlarm();
        host.waitFor(() -> DefaultManager.urlFireState);
        server.stop();
    }
}
