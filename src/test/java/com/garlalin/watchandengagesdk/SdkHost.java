/*
 * Gives tests the parts of Android that the SDK relies on under Robolectric. The constructor
 * resets DefaultManager's static fields and sets AdLoader back to INITIALIZED, so one test's state
 * does not leak into the next. waitFor pumps started WEService intents and the main looper until a
 * condition holds, and waitForTrackers and fireAlarm build on it. A typical path runs waitFor for
 * the service work a call started, adScreen to build the activity WEService launched, playVideo to
 * fire the video's listeners, and tap to answer and close.
 */
package com.garlalin.watchandengagesdk;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.garlalin.fetch.AdLoader;
import com.garlalin.watchandengagesdk.activity.WatchAndEngageActivity;
import com.garlalin.watchandengagesdk.errors.PubError;
import com.garlalin.watchandengagesdk.listener.AdBehavior;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the OS for the SDK in tests and examples: runs the services and activities it starts,
 * fires its alarm, and waits for its background work.
 */
public class SdkHost {

    private final Application application;
    /**
     * One WEService is built on the first started intent and reused, so later intents reach
     * onStartCommand of the same instance. startId counts the commands sent.
     */
    private ServiceController<WEService> service;
    private int startId;

    public SdkHost(Application application) {
        this.application = application;
        DefaultManager.isInitialized = false;
        DefaultManager.isAdAvailable = false;
        DefaultManager.adWatchCounter = 0;
        DefaultManager.deviceCap = -1;
        DefaultManager.currentLocation = null;
        // The status is set back to INITIALIZED so that a status left by an earlier test, such as
        // AD_LOADED, cannot satisfy a waitFor condition too early.
        AdLoader.getInstance(null, application, null).setStatus(AdLoader.STATUS.INITIALIZED);
    }

    /** Records, and when verbose prints, each publisher callback. */
    public static class Recorder implements AdBehavior {
        /**
         * A synchronized list, so callbacks added from the SDK's background work and reads in
         * waitFor conditions do not race.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        private final boolean verbose;

        public Recorder(boolean verbose) {
            this.verbose = verbose;
        }

        private void record(String call) {
            calls.add(call);
            if (verbose) {
                System.out.println("  AdBehavior." + call);
            }
        }

        @Override public void onInitialized() { record("onInitialized"); }
        @Override public void onInitializationFailed() { record("onInitializationFailed"); }
        @Override public void onAdOpportunityExists() { record("onAdOpportunityExists"); }
        @Override public void onAdLoaded() { record("onAdLoaded"); }
        @Override public void onAdOpened() { record("onAdOpened"); }
        @Override public void onVideoStarted() { record("onVideoStarted"); }
        @Override public void onVideoComplete() { record("onVideoComplete"); }
        @Override public void onRewarded() { record("onRewarded"); }
        @Override public void onAdClicked() { record("onAdClicked"); }
        @Override public void onAdLeftApplication() { record("onAdLeftApplication"); }
        @Override public void onAdClosed() { record("onAdClosed"); }
        @Override public void onError() { record("onError"); }
        @Override public void onError(PubError error) { record("onError(" + error + ")"); }
    }

    /** Runs the started services and the main looper until the condition holds (10 s at most). */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 10_000_000_000 ns is 10 s. nanoTime is used because it only moves forward.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            Intent intent;
            // Each pass drains every service start asked for since the last pass, then idles the
            // main looper, and only then checks the condition. So waitFor(() -> true) runs exactly
            // one pass.
            while ((intent = shadowOf(application).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(WEService.class, intent).create();
                }
                // Flags are 0 and startId rises by one per command, as successive starts would on
                // a device.
                service.withIntent(intent).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Timing out throws AssertionError, so a test fails instead of hanging. The 10 ms
            // sleep gives background threads time before the next pass.
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Waits until no tracker batch is in flight. */
    public void waitForTrackers() throws InterruptedException {
        // All three flags must agree in the same pass: both fire states true and isTrackerFiring
        // false.
        waitFor(() -> DefaultManager.urlFireState && DefaultManager.impUrlFireState && !DefaultManager.isTrackerFiring);
    }

    /** The OS fires WEService's repeating "FireUrl" alarm once. */
    public void fireAlarm() throws Exception {
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm gives the soonest alarm without removing it. Sending its
        // PendingIntent starts the service, and waitForTrackers runs that start through waitFor.
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        waitForTrackers();
    }

    /** Builds the ad screen WEService started. */
    public WatchAndEngageActivity adScreen() {
        // Takes the next activity intent the app started, so each call uses up one intent.
        Intent intent = shadowOf(application).getNextStartedActivity();
        return Robolectric.buildActivity(WatchAndEngageActivity.class, intent).setup().get();
    }

    public static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth-first search of the view tree that returns the first match in child order, or
        // null. A non-null text is compared against the label of a view cast to Button, so text is
        // only meant for Button types.
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Plays the ad's video to its end. */
    public void playVideo(WatchAndEngageActivity screen) throws InterruptedException {
        VideoView video = find(screen.getWindow().getDecorView(), VideoView.class, null);
        // The duration is set before onPrepared, so code reading it then sees 15000 ms. Waiting
        // for trackers between the two listeners lets the batch the start set off finish before
        // completion fires.
        shadowOf(video).setDuration(15000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        waitForTrackers();
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    /** The user watches the ad screen WEService started to its end, answers and closes it. */
    public void watchAd(String answer) throws InterruptedException {
        // One pass runs the service start that showAd or showVideo asked for, so the ad screen's
        // activity intent exists before adScreen takes it.
        waitFor(() -> true);
        WatchAndEngageActivity screen = adScreen();
        playVideo(screen);
        tap(screen, answer);
        tap(screen, "Close");
    }

    public static void tap(WatchAndEngageActivity screen, String label) {
        find(screen.getWindow().getDecorView(), Button.class, label).performClick();
    }
}
