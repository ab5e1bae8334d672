/*
 * Runs ZedoWatchAndEngage's publisher API end to end under Robolectric against StubAdServer:
 * initialize with a config URL, loadAd, showAd, answering the ad, and tracker firing by alarm. The
 * helpers initialize, load and show each make one call and then pump the SDK through SdkHost until
 * the Recorder shows the outcome or one pass has run. The assertions then compare the exact order
 * of callbacks in behavior.calls. Tests set DefaultManager's static fields such as tagURL directly
 * to steer the next call. The SdkHost built before each test resets part of that state, and
 * teardown also clears currentLocation.
 */
package com.garlalin.watchandengagesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.garlalin.fetch.AdLoader;
import com.garlalin.watchandengagesdk.activity.WatchAndEngageActivity;

import org.json.JSONObject;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZedoWatchAndEngageTest {

    private StubAdServer server;
    private Activity activity;
    private SdkHost host;
    /**
     * Not verbose, so callbacks are recorded but not printed.
     */
    private final SdkHost.Recorder behavior = new SdkHost.Recorder(false);

    @Before
    public void start() throws Exception {
        server = StubAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new SdkHost(activity.getApplication());
    }

    @After
    public void stop() {
        server.stop();
        DefaultManager.currentLocation = null;
    }

    private void initialize(String config) throws InterruptedException {
        // Clearing first means a test sees only this call's callbacks. The extra single pass
        // afterwards runs work still queued when the callback came.
        behavior.calls.clear();
        ZedoWatchAndEngage.initialize(server.baseUrl() + config, behavior, activity);
        host.waitFor(() -> behavior.calls.contains("onInitialized") || behavior.calls.contains("onInitializationFailed"));
        host.waitFor(() -> true);
    }

    private void load() throws InterruptedException {
        ZedoWatchAndEngage.loadAd(activity);
        // A load is over at onAdLoaded or at any onError( entry except CONCURRENT_LOAD_AD. That
        // error marks a second load refused while the first runs, and it does not end the first.
        host.waitFor(() -> behavior.calls.stream().anyMatch(call -> call.equals("onAdLoaded")
                || call.startsWith("onError(") && !call.contains("CONCURRENT")));
    }

    private WatchAndEngageActivity show() throws InterruptedException {
        ZedoWatchAndEngage.showAd(activity);
        // One pass runs the service start that showAd caused, so WEService has launched the ad
        // screen adScreen builds.
        host.waitFor(() -> true);
        return host.adScreen();
    }

    @Test
    public void initializeStoresTheConfigAndFailsOnAFailedDownload() throws Exception {
        initialize("/config.json");
        assertEquals(List.of("onInitialized"), behavior.calls);
        assertTrue(ZedoWatchAndEngage.isInitialized());
        assertEquals(server.baseUrl() + "/inline.xml", DefaultManager.tagURL);

        // Unchanged Last-Modified: the stored config is kept as it is.
        SharedPreferences publisher = activity.getSharedPreferences("com.garlalin.preference.publisher", 0);
        publisher.edit().putString("tagURL", "kept").commit();
        initialize("/config.json");
        assertEquals(List.of("onInitialized"), behavior.calls);
        assertEquals("kept", publisher.getString("tagURL", ""));

        // A 404 config gives onInitializationFailed and clears isInitialized. setPreferences with
        // an empty JSON object is expected to return false.
        initialize("/missing.json");
        assertEquals(List.of("onInitializationFailed"), behavior.calls);
        assertFalse(ZedoWatchAndEngage.isInitialized());
        assertFalse(PreferenceLoader.setPreferences(new JSONObject(), activity, "date"));

        // A call without a config URL does not hold back the next one.
        ZedoWatchAndEngage.initialize("", behavior, activity);
        // The next initialize clears calls first, so its list shows only its own outcome.
        initialize("/config.json");
        assertEquals(List.of("onInitialized"), behavior.calls);
    }

    @Test
    public void loadAdLoadsOnceAtATimeWithTheDeviceLocation() throws Exception {
        // Permission, an enabled GPS provider and a last fix at 12.5, -3.25 let the load add lat
        // and lon to the tag request, as the asserted /inline.xml?lat=12.5&lon=-3.25 shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.5);
        location.setLongitude(-3.25);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        initialize("/config.json");
        // A bare loadAd followed by the load helper makes two loads in a row. The second gets
        // onError and onError(CONCURRENT_LOAD_AD), while the first goes on to
        // onAdOpportunityExists and onAdLoaded.
        ZedoWatchAndEngage.loadAd(activity);
        load();

        assertEquals(List.of("onInitialized", "onError", "onError(CONCURRENT_LOAD_AD)", "onAdOpportunityExists", "onAdLoaded"), behavior.calls);
        assertTrue(ZedoWatchAndEngage.isAdAvailable());
        assertTrue(server.requests.contains("/inline.xml?lat=12.5&lon=-3.25"));
    }

    @Test
    public void showAdPlaysTheAdRewardsTheRightAnswerAndFiresTrackers() throws Exception {
        initialize("/config.json");
        load();
        WatchAndEngageActivity screen = show();
        host.playVideo(screen);
        assertNotNull(SdkHost.find(screen.getWindow().getDecorView(), ImageView.class, null));
        // The wrong answer gives no onRewarded, and the right one does, as the final list shows.
        SdkHost.tap(screen, "Rome");
        assertFalse(behavior.calls.contains("onRewarded"));
        SdkHost.tap(screen, "Paris");
        // The call-to-action button starts an activity for the landing URL, which gives
        // onAdClicked and onAdLeftApplication.
        SdkHost.tap(screen, "Visit Paris");
        assertEquals(server.baseUrl() + "/landing", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        SdkHost.tap(screen, "Close");
        host.waitFor(() -> behavior.calls.contains("onAdClosed"));
        assertFalse(ZedoWatchAndEngage.isAdAvailable());

        assertEquals(List.of("onInitialized", "onAdOpportunityExists", "onAdLoaded", "onAdOpened", "onVideoStarted",
                "onVideoComplete", "onRewarded", "onAdClicked", "onAdLeftApplication", "onAdClosed"), behavior.calls);
        // Closing the ad leaves the loader at AD_DISPLAYED with no ad available.
        assertEquals(AdLoader.STATUS.AD_DISPLAYED, AdLoader.getStatus());
        assertTrue(server.requests.containsAll(List.of("/track/impression", "/track/videoComplete")));
        // Impression and videoComplete are hit while the ad runs, but correctAnswer is only queued
        // until the alarm fires the batch below.
        assertFalse(server.requests.contains("/track/correctAnswer"));
        host.fireAlarm();
        assertTrue(server.requests.containsAll(List.of("/track/adReady", "/track/start", "/track/complete",
                "/track/progress10", "/track/answerAttempt", "/track/correctAnswer", "/track/click", "/track/close")));
    }

    private void typeAnswers(String tag, String wrong, String right) throws InterruptedException {
        // Points the next load at another tag by setting tagURL directly. The wrong text must give
        // no reward and the right one must, before Close ends the screen.
        DefaultManager.tagURL = server.baseUrl() + tag;
        behavior.calls.clear();
        load();
        WatchAndEngageActivity screen = show();
        host.playVideo(screen);
        EditText answer = SdkHost.find(screen.getWindow().getDecorView(), EditText.class, null);
        answer.setText(wrong);
        SdkHost.tap(screen, "Submit");
        // One pass lets any check of the wrong answer run before the test asserts that onRewarded
        // is absent.
        host.waitFor(() -> true);
        assertFalse(behavior.calls.contains("onRewarded"));
        answer.setText(right);
        SdkHost.tap(screen, "Submit");
        host.waitFor(() -> behavior.calls.contains("onRewarded"));
        SdkHost.tap(screen, "Close");
    }

    @Test
    public void typedAnswerIsCheckedOverItsFirstCharacters() throws Exception {
        initialize("/config.json");
        // The accepted text mixes case and has a leading space and trailing text, so the test
        // expects only the first characters of a normalised answer to count.
        typeAnswers("/typed.xml", "Rome", " pariS, France");
        // The next ad has no count: its whole answer is checked.
        typeAnswers("/typed-whole.xml", "Canbxxxx", "Canberra");
    }

    @Test
    public void showBeforeLoadReloadsAndTheDailyCapStopsLoads() throws Exception {
        initialize("/config.json");
        // A cap of 1 lets one ad through, so after one is shown the next load gets
        // DEVICE_CAP_ACHIEVED.
        activity.getSharedPreferences("com.garlalin.preference.publisher", 0).edit().putInt("deviceCap", 1).commit();
        // showAd before any load reports onError(NO_AD) and then loads an ad, as the expected list
        // shows.
        ZedoWatchAndEngage.showAd(activity);
        host.waitFor(() -> behavior.calls.contains("onAdLoaded"));
        assertEquals(List.of("onInitialized", "onError", "onError(NO_AD)", "onAdOpportunityExists", "onAdLoaded"), behavior.calls);

        SdkHost.tap(show(), "Close");
        behavior.calls.clear();
        load();
        assertEquals(List.of("onError", "onError(DEVICE_CAP_ACHIEVED)"), behavior.calls);
        assertFalse(ZedoWatchAndEngage.isAdAvailable());
        // The impressions queued at show go first; the other trackers wait for the next alarm.
        host.fireAlarm();
        assertTrue(server.requests.contains("/track/impression"));
        assertFalse(server.requests.contains("/track/adReady"));
        // The second alarm fires the rest, among them two pubError channel URLs with URL-encoded
        // info.
        host.fireAlarm();
        assertTrue(server.requests.contains("/track/channel?event=pubError&code=1005&info=%5B%7Bcon%3A2G%7D%5D"));
        assertTrue(server.requests.contains("/track/channel?event=pubError&code=1006&info=%5B%7Bcon%3A2G%7D%5D"));
    }

    @Test
    public void aLoadThatThrowsLeavesTheNextLoadFree() throws Exception {
        initialize("/config.json");
        String tag = DefaultManager.tagURL;
        // Not an HTTP URL: the request throws.
        DefaultManager.tagURL = "file:///inline.xml";
        // The thrown request is reported as SDK_ERROR. The next load with the real tag still
        // succeeds, so the failed load must not leave a load marked as running.
        load();
        assertEquals(List.of("onInitialized", "onError", "onError(SDK_ERROR)"), behavior.calls);

        DefaultManager.tagURL = tag;
        behavior.calls.clear();
        load();
        assertEquals(List.of("onAdOpportunityExists", "onAdLoaded"), behavior.calls);
    }

    @Test
    public void noNetworkGivesNoLoad() throws Exception {
        initialize("/config.json");
        // With no active network, the load stops at onError(NO_NETWORK).
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        load();
        assertEquals(List.of("onInitialized", "onError", "onError(NO_NETWORK)"), behavior.calls);
    }

    @Test
    public void formatSupportWithTheKeyboardDisabled() {
        DefaultManager.disableKeyboard = true;
        DefaultManager.maxPictoCharSupport = 4;
        // With the limit at 4, "ab cd" passes and "abc de" fails, which is 4 letters against 5.
        // Counting the space, both would be over 4.
        assertTrue(ZedoWatchAndEngage.isFormatSupported("Capital?", "ab cd", false));
        assertFalse(ZedoWatchAndEngage.isFormatSupported("Capital?", "abc de", false));
        // A null answer fails unless the third argument is true, and a null question with a null
        // answer passes.
        assertFalse(ZedoWatchAndEngage.isFormatSupported("Capital?", null, false));
        assertTrue(ZedoWatchAndEngage.isFormatSupported("Capital?", null, true));
        assertTrue(ZedoWatchAndEngage.isFormatSupported(null, null, false));
        // Reset here because SdkHost does not restore disableKeyboard. With the keyboard enabled,
        // a null answer is supported.
        DefaultManager.disableKeyboard = false;
        assertTrue(ZedoWatchAndEngage.isFormatSupported("Capital?", null, false));
    }
}
