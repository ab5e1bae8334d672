/*
 * Checks how AdLoader fetches a VAST tag from StubAdServer and what it stores. The ad id and flags
 * go to the "com.garlalin.fetch" preferences. The ad row, the downloaded files and the tracker
 * URLs go to SQLHelper's database, and the occurred tracker URLs are queued. Each test builds a
 * loader through load, which passes a tag path on the server to AdLoader.getInstance and runs
 * fetchAd. The assertions read results right after fetchAd returns, with no waiting, so the tests
 * expect the whole fetch to finish inside that call. Paths the server saw are read from
 * server.requests.
 */
package com.garlalin.fetch;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.errors.DemandError;
import com.garlalin.watchandengagesdk.listener.VastParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import adserver.StubAdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    private StubAdServer server;
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The preferences AdLoader writes its results to, read back by the assertions. Mode 0 is
     * Context.MODE_PRIVATE.
     */
    private final SharedPreferences fetch = context.getSharedPreferences("com.garlalin.fetch", 0);

    @Before
    public void startServer() throws Exception {
        server = StubAdServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AdLoader load(String tag) throws Exception {
        // Each call gets the full tag URL on the running server and a new VastParser. fetchAd then
        // does the request, the parse and the downloads.
        AdLoader loader = AdLoader.getInstance(server.baseUrl() + tag, context, new VastParser());
        loader.fetchAd();
        return loader;
    }

    private static String contents(String path) throws Exception {
        // Reads a downloaded file whole and trims it, so a trailing newline in the served file
        // does not break an equality check.
        return new String(Files.readAllBytes(new File(path).toPath())).trim();
    }

    @Test
    public void inlineTagLoadsTheAdItsMediaAndTrackers() throws Exception {
        // The ad's frequency cap of 0 takes the publisher's device cap.
        context.getSharedPreferences("com.garlalin.preference.publisher", 0).edit().putInt("deviceCap", 3).commit();
        // The tag at /inline.xml carries ad id 1001, which keys the database lookups below.
        AdLoader loader = load("/inline.xml");

        assertTrue(loader.isAdAvailable());
        assertEquals(1001, fetch.getInt("AdId", 0));
        ContentValues ad = SQLHelper.getInstance(context).getAd(1001);
        // The saved media file holds the text served for the 1500 kbps rendition, which is the
        // file picked under Robolectric's default network.
        assertEquals("Stub video, mp4 at 1500 kbps", contents(ad.getAsString("mediaPath")));
        assertTrue(new File(ad.getAsString("companionPath")).exists());
        assertEquals("Which city is the capital of France?", ad.getAsString("question"));
        assertEquals("true", ad.getAsString("option2Correct"));
        assertEquals("Visit Paris", ad.getAsString("ctButton"));
        // trackCount is stored as the string "3", the device cap written to the publisher
        // preferences before the load.
        assertEquals("3", ad.getAsString("trackCount"));
        assertEquals(List.of(server.baseUrl() + "/track/progress10"), SQLHelper.getInstance(context).getTrackerUrls(1001, Tracker.TEN_SECONDS_PROGRESS.getKey()));
        assertEquals(List.of(server.baseUrl() + "/track/adReady"), SQLHelper.getInstance(context).getTrackerUrls(1001, Tracker.AD_READY.getKey()));
    }

    @Test
    public void wrapperTagIsFollowedToTheInlineAd() throws Exception {
        AdLoader loader = load("/wrapper.xml");

        assertTrue(loader.isAdAvailable());
        assertEquals(2001, fetch.getInt("AdId", 0));
        assertTrue(fetch.getBoolean("isWrapperAd", false));
        // Start trackers from both levels are stored under the inline ad's id 2001, the wrapper's
        // URL first.
        assertEquals(List.of(server.baseUrl() + "/track/wrapper-start", server.baseUrl() + "/track/start"),
                SQLHelper.getInstance(context).getTrackerUrls(2001, Tracker.START.getKey()));
        // containsAll ignores order and any other requests, such as tracker hits.
        assertTrue(server.requests.containsAll(List.of("/wrapper.xml", "/inline.xml", "/media-1500.mp4")));
    }

    @Test
    public void failedTagAndUnsupportedMediaAreRecorded() throws Exception {
        // A tag path the server answers with 404 leaves no ad, and the loader records the status
        // as the text "HTTP 404".
        assertFalse(load("/missing.xml").isAdAvailable());
        assertEquals("HTTP 404", fetch.getString("AdRequestError", ""));

        AdLoader loader = load("/unsupported.xml");
        assertFalse(loader.isAdAvailable());
        // After a tag that loads, AdRequestError is empty again, so the 404 from the previous load
        // is not kept. The ad is still unavailable because its media is skipped, and MediaSkipped
        // holds its id.
        assertEquals("", fetch.getString("AdRequestError", ""));
        assertEquals(3001, fetch.getInt("MediaSkipped", 0));
        // WEService's error tracker then queues the unavailable ad's Error URL with the code.
        loader.trackerHasOccurred(3001, Tracker.ERRORS, DemandError.MEDIA_NOT_SUPPORTED);
        // The instance form takes the ad id, the tracker and the error. fetchOccurredEvents then
        // gives the ad's Error URL with code=403 filled in for MEDIA_NOT_SUPPORTED.
        assertEquals(List.of(server.baseUrl() + "/track/error?code=403"), loader.fetchOccurredEvents());
    }

    @Test
    public void mediaIsTheHighestBitrateBelowTheLinkSpeed() throws Exception {
        // Robolectric shadows make the active network a connected Wi-Fi network with a link speed
        // of 1. At that speed the test expects the 800 kbps file in place of the 1500 kbps one
        // picked in the first test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setLinkSpeed(1);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        load("/inline.xml");
        assertEquals(server.baseUrl() + "/media-800.mp4", fetch.getString("adMediaFileUrl", ""));
    }

    @Test
    public void occurredTrackersAreQueuedAndFiredOnce() throws Exception {
        AdLoader loader = load("/inline.xml");
        // Channel trackers are built on the publisher's trackerURL, so it is set before any of
        // them is queued.
        context.getSharedPreferences("com.garlalin.preference.publisher", 0).edit()
                .putString("trackerURL", server.baseUrl() + "/track/channel").commit();
        // Four ways to queue an event are used: static with ad id, tracker and error; the instance
        // form; an ad-less PUB_ERROR with extra info; and a bare TAG_CALL. The last two go to the
        // channel URL.
        AdLoader.trackerHasOccurred(context, 1001, Tracker.ERRORS, DemandError.NO_MEDIA);
        loader.trackerHasOccurred(1001, Tracker.COMPLETE);
        AdLoader.trackerHasOccurred(context, Tracker.PUB_ERROR, DemandError.NO_AD.setAdditionalInfo("[{con:wifi}]"));
        AdLoader.trackerHasOccurred(context, Tracker.TAG_CALL);
        loader.show();

        // show queues the impression trackers, the first-party URL before the third-party one.
        assertEquals(List.of(server.baseUrl() + "/track/impression", server.baseUrl() + "/track/impression-3p"), loader.fetchImpressionTrackers());
        List<String> events = loader.fetchOccurredEvents();
        // The expected order is the order of queueing. Channel URLs carry the event, the numeric
        // code and the URL-encoded info, so "[{con:wifi}]" becomes %5B%7Bcon%3Awifi%7D%5D.
        assertEquals(List.of(server.baseUrl() + "/track/error?code=401", server.baseUrl() + "/track/complete",
                server.baseUrl() + "/track/channel?event=pubError&code=1003&info=%5B%7Bcon%3Awifi%7D%5D",
                server.baseUrl() + "/track/channel?event=tagCall"), events);
        for (String url : events) {
            AdLoader.fireTracker(context, url);
        }
        // Each fired URL leaves the queue, so the next fetch is empty and the server saw the error
        // URL exactly once.
        assertEquals(Collections.emptyList(), loader.fetchOccurredEvents());
        assertEquals(1, Collections.frequency(server.requests, "/track/error?code=401"));
    }

    @Test
    public void expiredAdsAreDroppedWithTheirMedia() throws Exception {
        AdLoader loader = load("/inline.xml");
        String mediaPath = SQLHelper.getInstance(context).getAd(1001).getAsString("mediaPath");
        // A limit of 1440 keeps the ad just loaded. A limit of -1 drops it, together with its
        // media file and its START tracker URLs.
        loader.clearExpiredAds(1440);
        assertTrue(loader.isAdAvailable());

        loader.clearExpiredAds(-1);
        assertFalse(loader.isAdAvailable());
        assertFalse(new File(mediaPath).exists());
        assertEquals(Collections.emptyList(), SQLHelper.getInstance(context).getTrackerUrls(1001, Tracker.START.getKey()));
    }
}
