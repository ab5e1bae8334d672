/*
 * Runs the background side of an ad SDK as a started Android service driven by intent actions:
 * "CycleRequestor" loads an ad, "showAd" opens the ad activity, and "FireUrl" or "FireImpUrl" send
 * pending tracker URLs. onCreate schedules a one-minute repeating alarm that re-sends "FireUrl",
 * starts a location lookup and obtains the AdLoader that every action works through. Work leaves
 * the main thread in AsyncTask subclasses: cycleRequester performs the load, EventTrigger sends
 * one URL, EventFireState watches a batch until it finishes, and ErrorEventMarker and
 * ChannelEventMarker record tracker events. The AdLoader status and static DefaultManager flags
 * such as isCycleRequestorRunning, isTrackerFiring and the two fire-state gates coordinate these
 * tasks and turn away overlapping requests, while the daily watch count and the completion mark
 * persist in SharedPreferences.
 */
package com.garlalin.watchandengagesdk;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.AdLoader.STATUS;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.errors.DemandError;
import com.garlalin.watchandengagesdk.activity.WatchAndEngageActivity;
import com.garlalin.watchandengagesdk.errors.PubError;
import com.garlalin.watchandengagesdk.listener.VastParser;
import com.garlalin.watchandengagesdk.utils.MyLocation;
import com.garlalin.watchandengagesdk.utils.NetworkUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A started-only service: clients send it intents, and onBind returns null. The class-wide
 * deprecation suppression covers calls such as the single-argument URLEncoder.encode.
 */
@SuppressWarnings("deprecation")
public class WEService extends Service {

    /**
     * Static, so it outlives a single service instance within the process; onCreate clears it so
     * the first onStartCommand after each creation redoes the context and preference setup.
     */
    static boolean run = false;
    /**
     * Never assigned in this class, so it stays null; passing it as the varargs array hands
     * cycleRequester a null params array, which its doInBackground never reads.
     */
    private static Void[] voidParams;
    AlarmManager alarmManager;
    /**
     * Assigned at the end of onCreate; onStartCommand and every inner task read its status and
     * call it, relying on onCreate having run first, which the service lifecycle ensures.
     */
    private AdLoader adLoader = null;

    /**
     * Runs once per service instance, before any onStartCommand. The two try blocks are
     * independent, so a failed alarm or buffer write does not stop the location request, while the
     * AdLoader lookup at the end sits outside both.
     */
    @Override
    public void onCreate() {
        // One-time setup of the repetitive alarm that drives periodic tracker firing.
        try {
            super.onCreate();
            run = false;
            alarmManager = (AlarmManager) this
                    .getSystemService(ALARM_SERVICE);
            // The intent targets this same service with action "FireUrl", so each alarm tick
            // arrives as an onStartCommand call handled by the FireUrl branch.
            Intent intent = new Intent(this.getApplicationContext(),
                    WEService.class);
            intent.setAction("FireUrl");
            // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent each time
            // onCreate runs, and AlarmManager replaces an alarm set for an equal PendingIntent, so
            // re-creating the service does not stack alarms.
            PendingIntent pintent = PendingIntent.getService(
                    this.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC does not wake a sleeping device; the first tick comes 2000 ms after creation and
            // then one every 60000 ms, that is one FireUrl per minute.
            alarmManager.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + 2000, 60000, pintent);

            // Copies the DefaultManager buffer sizes into the request preferences; commit writes
            // synchronously, so the values are stored before onCreate continues.
            SharedPreferences wifiBufferConfig = getApplicationContext().getSharedPreferences("com.garlalin.preference.request", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = wifiBufferConfig.edit();
            editor.putInt("WifiBuffer", DefaultManager.WifiBuffer);
            editor.putInt("DataBuffer", DefaultManager.DataBuffer);
            editor.commit();

        } catch (Exception e) {
            // Because the alarm and the buffer write share one try, an exception while scheduling
            // the alarm also skips the buffer write.
            android.util.Log.i("ZWE_SDK", "Setting repeatitive alarm failed - " + e.getMessage());
        }

        //Location Collection Services
        try {

            // Either coarse or fine location permission is enough to start the lookup; with
            // neither, the lookup is skipped and only a debug line is logged.
            if (!(isPermissionGranted(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) || isPermissionGranted(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION))) {
                android.util.Log.d("ZWE_SDK", "No permission to access location apis");
            } else {
                MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                    @Override
                    public void gotLocation(Location location) {

                        // A null location is ignored, so only a real fix reaches
                        // DefaultManager.setCurrentLocation.
                        if (location != null) {
                            android.util.Log.d("ZWE_SDK", "LAT " + location.getLatitude() + ", LON " + location.getLongitude());
                            android.util.Log.d("ZWE_SDK", "Location time " + location.getTime());
                            DefaultManager.setCurrentLocation(getApplicationContext(), location);
                        }
                    }
                };
                MyLocation myLocation = new MyLocation();
                myLocation.getLocation(this, locationResult);
            }
        } catch (Exception e) {
            android.util.Log.i("ZWE_SDK", "Location Fetching --> Failed: " + e.getMessage());
        }
        VastParser vastParser = new VastParser();
        // Obtained after the alarm is set; the first tick comes 2 s later and is delivered to
        // onStartCommand, which the system calls only after onCreate has returned, so adLoader is
        // set by then.
        adLoader = AdLoader.getInstance(DefaultManager.tagURL, getApplicationContext(), vastParser);
    }

    /**
     * Handles every start intent on the main thread. The one-time setup comes first, then the
     * action string picks the branch, and the heavy work is handed to AsyncTasks so this method
     * returns quickly. An intent with no action, or a null intent from a sticky restart, only
     * performs the setup and logs the tag URL.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Only the first call after onCreate stores the application context and loads the
            // preferences; later calls skip this because run stays true.
            if (run == false) {
                run = true;
                DefaultManager.applicationContext = getApplicationContext();
                PreferenceLoader.initPreferences(getApplicationContext());
                android.util.Log.d("ZWE_SDK", "Run WE executed - TRUE");
            }

        } catch (Exception e) {
            // If the setup throws, the preferences are loaded once more outside the guard; run was
            // already set true, so later calls do not retry the setup.
            android.util.Log.i("ZWE_SDK", "WEService Class: Problem with Context. Fixing it!" + e.getMessage());
            PreferenceLoader.initPreferences(getApplicationContext());
        }

        android.util.Log.i("ZWE_SDK", "For Ad Fetcher : DefaultManager.tagURL - " + DefaultManager.tagURL);
        // **************************Cycle Requestor**************************
        String connectionType = "";
        // Each action is compared with equalsIgnoreCase in its own if, so "showad" also matches;
        // one intent carries one action string, so at most one branch runs per call.
        if (intent != null && intent.getAction() != null) {
            android.util.Log.i("ZWE_SDK", "intent.getAction() = " + intent.getAction());
            // Load request. The TAG_CALL event is recorded for every CycleRequestor intent, before
            // and regardless of whether the load below is accepted.
            if (intent.getAction().equalsIgnoreCase("CycleRequestor")) {
                // On API 11 and later plain execute() queues every AsyncTask of the process on one
                // serial executor, so executeOnExecutor with THREAD_POOL_EXECUTOR lets these tasks
                // run in parallel; older releases take the execute() path. The same version check
                // recurs throughout the class for this reason.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new ChannelEventMarker(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tracker.TAG_CALL);
                } else {
                    new ChannelEventMarker(getApplicationContext()).execute(Tracker.TAG_CALL);
                }
                // A load is accepted only from INITIALIZED, NO_AD, AD_LOADED or AD_DISPLAYED;
                // AD_LOADING is reported as a concurrent load, and any other status, such as
                // AD_SHOWING, as unsupported lifecycle use.
                if ((adLoader.getStatus().equals(STATUS.INITIALIZED)) || (adLoader.getStatus().equals(STATUS.NO_AD)) || (adLoader.getStatus().equals(STATUS.AD_LOADED)) || (adLoader.getStatus().equals(STATUS.AD_DISPLAYED))) {
                    // The tag URL is re-read from DefaultManager so the load uses the current
                    // value. AD_LOADING lasts until cycleRequester sets AD_LOADED or NO_AD, or a
                    // rejection below sets NO_AD, and it is what sends an overlapping
                    // CycleRequestor to the AD_LOADING branch.
                    adLoader.resetTag(DefaultManager.tagURL);
                    adLoader.setStatus(STATUS.AD_LOADING);
                    // Refreshes DefaultManager.epochTime before the load starts.
                    calc_epoch();
                    // publisherConfig used to read the device-level cap.
                    SharedPreferences publisherConfig = getApplicationContext().getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
                    SharedPreferences wrapperConfig = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
                    // cycleRequester writes complete as true after a fetch attempt that did not
                    // throw, and the cap branch below writes it too; until then the default false
                    // sends the load through the branch that skips the daily cap check.
                    boolean completed = wrapperConfig.getBoolean("complete", false);
                    android.util.Log.d("ZWE_SDK", "WEService - Before Stats, completed = " + completed);
                    long currentTime_mins = System.currentTimeMillis() / 1000 / 60;
                    android.util.Log.d("ZWE_SDK", "WEService - Current Time " + currentTime_mins + " mins");

                    SharedPreferences.Editor editor1 = wrapperConfig.edit();
                    // Defaults to DefaultManager.dateToday when no date is stored yet, so a first
                    // run compares that in-memory date with today.
                    String storedDate = wrapperConfig.getString("date", DefaultManager.dateToday);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    Date date = new Date();
                    String currentDate = formatter.format(date);
                    android.util.Log.d("ZWE_SDK", "WEService - storedDate = " + storedDate);
                    android.util.Log.d("ZWE_SDK", "WEService - currentDate = " + currentDate);
                    // Dates are compared as yyyy-MM-dd strings formatted in the device's default
                    // time zone, which a new SimpleDateFormat uses, so the counter resets at local
                    // midnight.
                    if (storedDate.equalsIgnoreCase(currentDate)) {
                        android.util.Log.d("ZWE_SDK", "WEService - Same date, not resetting adWatchCounter = " + DefaultManager.adWatchCounter);
                    } else {
                        // On a new day both the stored and the in-memory counter go to 0 and the
                        // new date is saved; apply writes to disk later but updates the in-memory
                        // preference map at once, so the getInt below already sees 0.
                        editor1.putInt("adWatchCounter", 0);
                        DefaultManager.adWatchCounter = 0;
                        DefaultManager.dateToday = currentDate;
                        editor1.putString("date", DefaultManager.dateToday);
                        editor1.apply();
                        android.util.Log.d("ZWE_SDK", "WEService - Date changed, resetting adWatchCounter = " + DefaultManager.adWatchCounter);
                    }

                    // Stored values take precedence over the DefaultManager defaults; a deviceCap
                    // of -1 means there is no cap.
                    int totalPlayed = wrapperConfig.getInt("adWatchCounter", DefaultManager.adWatchCounter);
                    int deviceCap = publisherConfig.getInt("deviceCap", DefaultManager.deviceCap);

                    // The cap-checked path runs only when complete is true and no cycleRequester
                    // is active.
                    if (completed && (DefaultManager.isCycleRequestorRunning == false)) {
                        android.util.Log.d("ZWE_SDK", "Total Played = " + totalPlayed + " : DefaultManager.deviceCap = " + DefaultManager.deviceCap);
                        // The load is refused once the day's shows have reached the cap: with
                        // deviceCap 3, totalPlayed 3 gives 3 >= 3 and no load, while totalPlayed 2
                        // loads.
                        boolean capAchieved = ((deviceCap != -1) && (totalPlayed >= deviceCap));
                        if (capAchieved) {
                            // On cap, the stored VAST state is reset, monitoring paused and the
                            // status returned to NO_AD, then the publisher gets both onError forms
                            // and a DEVICE_CAP_ACHIEVED tracker event is recorded.
                            editor1.putBoolean("complete", true);
                            editor1.apply();
                            DefaultManager.resetVAST(getApplicationContext());
                            DefaultManager.pauseMonitor = true;
                            adLoader.setStatus(STATUS.NO_AD);
                            android.util.Log.i("ZWE_SDK", "WEService - onError callback");
                            ZedoWatchAndEngage.onError();
                            ZedoWatchAndEngage.onError(PubError.DEVICE_CAP_ACHIEVED);
                            // The connection label is the mobile network class on mobile data,
                            // "wifi" on Wi-Fi and empty otherwise; on Wi-Fi the info string
                            // becomes "[{con:wifi}]", and with no connection "[{con:}]".
                            if (NetworkUtil.isConnectedMobile(getApplicationContext())) {
                                connectionType = NetworkUtil.getNetworkClass(getApplicationContext());
                            } else if (NetworkUtil.isConnectedWifi(getApplicationContext())) {
                                connectionType = "wifi";
                            }
                            String additionalInfo = "[{con:" + connectionType + "}]";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new ErrorEventMarker(getApplicationContext(), DemandError.DEVICE_CAP_ACHIEVED.setAdditionalInfo(additionalInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tracker.PUB_ERROR);
                            } else {
                                new ErrorEventMarker(getApplicationContext(), DemandError.DEVICE_CAP_ACHIEVED.setAdditionalInfo(additionalInfo)).execute(Tracker.PUB_ERROR);
                            }
                        } else {
                            android.util.Log.d("ZWE_SDK", "Receiver_Class_WEService - c2: totalPlayed < deviceCap ");

                            android.util.Log.d("ZWE_SDK", "NetworkUtil.isConnected(getApplicationContext()) = " + NetworkUtil.isConnected(getApplicationContext()));
                            // ConnectionType is 1 for Wi-Fi and 2 for mobile or any other
                            // connected network; isAdAvailable is cleared so it reflects only the
                            // coming run.
                            if (NetworkUtil.isConnected(getApplicationContext())) {
                                if (NetworkUtil.isConnectedWifi(getApplicationContext())) {
                                    DefaultManager.ConnectionType = 1;
                                } else if (NetworkUtil.isConnectedMobile(getApplicationContext())) {
                                    DefaultManager.ConnectionType = 2;
                                } else {
                                    DefaultManager.ConnectionType = 2;
                                }
                                DefaultManager.isAdAvailable = false;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    new cycleRequester(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, voidParams);
                                } else {
                                    new cycleRequester(getApplicationContext()).execute();
                                }
                            } else {

                                // Without a network the load ends at once: status back to NO_AD so
                                // a later CycleRequestor is accepted, monitoring paused, and the
                                // publisher told NO_NETWORK; no tracker event is recorded.
                                android.util.Log.i("ZWE_SDK", "WEService - Load Ad ignored - No network connection");
                                adLoader.setStatus(STATUS.NO_AD);
                                DefaultManager.pauseMonitor = true;
                                android.util.Log.i("ZWE_SDK", "WEService - onError callback");
                                ZedoWatchAndEngage.onError();
                                ZedoWatchAndEngage.onError(PubError.NO_NETWORK);
                            }
                            android.util.Log.d("ZWE_SDK", " returning -- 1");
                        }
                    } else if (DefaultManager.isCycleRequestorRunning == false) {
                        android.util.Log.d("ZWE_SDK", "(!DefaultManager.monitorRunning)");
                        adLoader.clearExpiredAds(DefaultManager.adMediaExpiryDuration);

                        android.util.Log.d("ZWE_SDK", "NetworkUtil.isConnected(getApplicationContext()) = " + NetworkUtil.isConnected(getApplicationContext()));
                        if (NetworkUtil.isConnected(getApplicationContext())) {
                            if (NetworkUtil.isConnectedWifi(getApplicationContext())) {
                                DefaultManager.ConnectionType = 1;
                            } else if (NetworkUtil.isConnectedMobile(getApplicationContext())) {
                                DefaultManager.ConnectionType = 2;
                            } else {
                                DefaultManager.ConnectionType = 2;
                            }
                            DefaultManager.isAdAvailable = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new cycleRequester(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, voidParams);
                            } else {
                                new cycleRequester(getApplicationContext()).execute();
                            }
                        } else {
                            // Same no-network handling as the cap-checked path, except that
                            // pauseMonitor is left unchanged.
                            android.util.Log.i("ZWE_SDK", "WEService - Load Ad ignored - No network connection");
                            adLoader.setStatus(STATUS.NO_AD);
                            android.util.Log.i("ZWE_SDK", "WEService - onError callback");
                            ZedoWatchAndEngage.onError();
                            ZedoWatchAndEngage.onError(PubError.NO_NETWORK);
                        }
                    } else {
                        android.util.Log.d("ZWE_SDK", "WEService - Cycle Requester already running");
                        android.util.Log.i("ZWE_SDK", "WEService - onError callback");
                        ZedoWatchAndEngage.onError();
                        ZedoWatchAndEngage.onError(PubError.CONCURRENT_LOAD_AD);
                        if (NetworkUtil.isConnectedMobile(getApplicationContext())) {
                            connectionType = NetworkUtil.getNetworkClass(getApplicationContext());
                        } else if (NetworkUtil.isConnectedWifi(getApplicationContext())) {
                            connectionType = "wifi";
                        }
                        String additionalInfo = "[{con:" + connectionType + "}]";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new ErrorEventMarker(getApplicationContext(), DemandError.CONCURRENT_LOAD_AD.setAdditionalInfo(additionalInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tracker.PUB_ERROR);
                        } else {
                            new ErrorEventMarker(getApplicationContext(), DemandError.CONCURRENT_LOAD_AD.setAdditionalInfo(additionalInfo)).execute(Tracker.PUB_ERROR);
                        }
                    }
                } else if (adLoader.getStatus().equals(STATUS.AD_LOADING)) {
                    android.util.Log.i("ZWE_SDK", "WEService - Load Ad ignored - Concurrent Load Ad - " + adLoader.getStatus());
                    android.util.Log.i("ZWE_SDK", "WEService - onError callback");
                    ZedoWatchAndEngage.onError();
                    ZedoWatchAndEngage.onError(PubError.CONCURRENT_LOAD_AD);
                    if (NetworkUtil.isConnectedMobile(getApplicationContext())) {
                        connectionType = NetworkUtil.getNetworkClass(getApplicationContext());
                    } else if (NetworkUtil.isConnectedWifi(getApplicationContext())) {
                        connectionType = "wifi";
                    }
                    String additionalInfo = "[{con:" + connectionType + "}]";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new ErrorEventMarker(getApplicationContext(), DemandError.CONCURRENT_LOAD_AD.setAdditionalInfo(additionalInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tracker.PUB_ERROR);
                    } else {
                        new ErrorEventMarker(getApplicationContext(), DemandError.CONCURRENT_LOAD_AD.setAdditionalInfo(additionalInfo)).execute(Tracker.PUB_ERROR);
                    }
                } else {
                    android.util.Log.i("ZWE_SDK", "WEService - Load Ad ignored - " + adLoader.getStatus());
                    android.util.Log.i("ZWE_SDK", "WEService - onError callback");
                    ZedoWatchAndEngage.onError();
                    ZedoWatchAndEngage.onError(PubError.NO_SDK_LIFECYCLE_SUPPORT);
                    if (NetworkUtil.isConnectedMobile(getApplicationContext())) {
                        connectionType = NetworkUtil.getNetworkClass(getApplicationContext());
                    } else if (NetworkUtil.isConnectedWifi(getApplicationContext())) {
                        connectionType = "wifi";
                    }
                    String additionalInfo = "[{con:" + connectionType + "}]";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new ErrorEventMarker(getApplicationContext(), DemandError.NO_SDK_LIFECYCLE_SUPPORT.setAdditionalInfo(additionalInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tracker.PUB_ERROR);
                    } else {
                        new ErrorEventMarker(getApplicationContext(), DemandError.NO_SDK_LIFECYCLE_SUPPORT.setAdditionalInfo(additionalInfo)).execute(Tracker.PUB_ERROR);
                    }
                }
            }
            // Show request. Only AD_LOADED with an ad reported available leads to the ad activity;
            // every other case reports an error to the publisher.
            if (intent.getAction().equalsIgnoreCase("showAd")) {
                if (adLoader.getStatus().equals(STATUS.AD_LOADED)) {
                    alarmManager = (AlarmManager) this
                            .getSystemService(ALARM_SERVICE);
                    if (adLoader.isAdAvailable()) {
                        // AD_SHOWING makes FireUrl ticks skip tracker firing and makes
                        // CycleRequestor reject loads until the status moves on.
                        adLoader.setStatus(STATUS.AD_SHOWING);
                        android.util.Log.d("ZWE_SDK", "WEService - showAd");
                        // wrapperConfig holds the daily ad watch counter.
                        SharedPreferences wrapperConfig = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
                        // publisherConfig used to read the device-level cap.
                        SharedPreferences publisherConfig = getApplicationContext().getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = wrapperConfig.edit();
                        // The counter is incremented and saved before the cap test, so an attempt
                        // counts even when the cap then blocks it; apply updates the in-memory map
                        // at once, so the getInt below returns the new value.
                        editor.putInt("adWatchCounter", ++DefaultManager.adWatchCounter);
                        editor.apply();
                        android.util.Log.d("ZWE_SDK", "WEService - showAd - adWatchCounter = " + DefaultManager.adWatchCounter);

                        int totalPlayed = wrapperConfig.getInt("adWatchCounter", DefaultManager.adWatchCounter);
                        int deviceCap = publisherConfig.getInt("deviceCap", DefaultManager.deviceCap);
                        android.util.Log.d("ZWE_SDK", "Total Played = " + totalPlayed + " : DefaultManager.deviceCap = " + DefaultManager.deviceCap);
                        // Strict > because the counter already includes this show: with deviceCap
                        // 3, a counter going from 2 to 3 gives 3 > 3, false, and the ad shows;
                        // from 3 to 4 gives 4 > 3 and it is blocked, matching the >= test at load
                        // time.
                        boolean capAchieved = ((deviceCap != -1) && (totalPlayed > deviceCap));

                        if (capAchieved == false) {
                            // adLoader.show is called before the activity is started.
                            adLoader.show();
                            Intent activityIntent = new Intent();
                            activityIntent.setClass(getApplicationContext(), WatchAndEngageActivity.class);
                            activityIntent.setAction(WatchAndEngageActivity.class.getName());
                            // NEW_TASK is required when an activity is started from the
                            // application context rather than from an Activity;
                            // EXCLUDE_FROM_RECENTS keeps the ad screen out of the recent-apps
                            // list.
                            activityIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(activityIntent);
                        } else {
                            // The status goes to NO_AD so a new load can be accepted; unlike the
                            // load-time cap branch, the complete flag and the VAST state are left
                            // as they are.
                            android.util.Log.i("ZWE_SDK", "Not showing ad as Device Cap achieved for the day - adWatchCounter = " + DefaultManager.adWatchCounter + " - deviceCap = " + deviceCap);
                            adLoader.setStatus(STATUS.NO_AD);
                            android.util.Log.i("ZWE_SDK", "WEService - onError callback");
                            ZedoWatchAndEngage.onError();
                            ZedoWatchAndEngage.onError(PubError.DEVICE_CAP_ACHIEVED);
                            if (NetworkUtil.isConnectedMobile(getApplicationContext())) {
                                connectionType = NetworkUtil.getNetworkClass(getApplicationContext());
                            } else if (NetworkUtil.isConnectedWifi(getApplicationContext())) {
                                connectionType = "wifi";
                            }
                            String additionalInfo = "[{con:" + connectionType + "}]";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new ErrorEventMarker(getApplicationContext(), DemandError.DEVICE_CAP_ACHIEVED.setAdditionalInfo(additionalInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tracker.PUB_ERROR);
                            } else {
                                new ErrorEventMarker(getApplicationContext(), DemandError.DEVICE_CAP_ACHIEVED.setAdditionalInfo(additionalInfo)).execute(Tracker.PUB_ERROR);
                            }
                        }
                    } else {
                        // AD_LOADED but the loader reports no ad available: the publisher gets
                        // NO_AD and a MEDIA_NOT_READY tracker event is recorded.
                        android.util.Log.i("ZWE_SDK", "WEService - showAd returning as ad not loaded");
                        android.util.Log.i("ZWE_SDK", "WEService - onError callback");
                        ZedoWatchAndEngage.onError();
                        ZedoWatchAndEngage.onError(PubError.NO_AD);
                        if (NetworkUtil.isConnectedMobile(getApplicationContext())) {
                            connectionType = NetworkUtil.getNetworkClass(getApplicationContext());
                        } else if (NetworkUtil.isConnectedWifi(getApplicationContext())) {
                            connectionType = "wifi";
                        }
                        // The list is left open so the media URL can be appended: on Wi-Fi with a
                        // stored URL it becomes "[{con:wifi},{url:<encoded URL>}]", without a URL
                        // just "[{con:wifi}]".
                        String additionalInfo = "[{con:" + connectionType + "}";
                        SharedPreferences fetcherConfig = this.getApplicationContext().getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                        String mediaFileUrl = fetcherConfig.getString("adMediaFileUrl", "");
                        if (mediaFileUrl != null && mediaFileUrl.length() > 0) {
                            // URLEncoder.encode turns characters such as ',', ':' and '{' into
                            // %-escapes, so they cannot clash with the separators of the info
                            // string.
                            additionalInfo += ",{url:" + URLEncoder.encode(mediaFileUrl) + "}";
                        }
                        additionalInfo += "]";

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new ErrorEventMarker(getApplicationContext(), DemandError.MEDIA_NOT_READY.setAdditionalInfo(additionalInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tracker.PUB_ERROR);
                        } else {
                            new ErrorEventMarker(getApplicationContext(), DemandError.MEDIA_NOT_READY.setAdditionalInfo(additionalInfo)).execute(Tracker.PUB_ERROR);
                        }
                    }
                } else if ((adLoader.getStatus().equals(STATUS.AD_DISPLAYED)) || (adLoader.getStatus().equals(STATUS.NO_AD)) || (adLoader.getStatus().equals(STATUS.INITIALIZED))) {
                    android.util.Log.i("ZWE_SDK", "WEService (Show Ad ignored) - showAd returning and reloading ad - " + adLoader.getStatus());
                    // startService only queues the intent; the load begins in a later
                    // onStartCommand call on the main thread, after this one returns.
                    Intent wIntent = new Intent(getApplicationContext(), WEService.class);
                    wIntent.setAction("CycleRequestor");
                    getApplicationContext().startService(wIntent);
                    if (NetworkUtil.isConnectedMobile(getApplicationContext())) {
                        connectionType = NetworkUtil.getNetworkClass(getApplicationContext());
                    } else if (NetworkUtil.isConnectedWifi(getApplicationContext())) {
                        connectionType = "wifi";
                    }
                    String additionalInfo = "[{con:" + connectionType + "}]";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new ErrorEventMarker(getApplicationContext(), DemandError.SHOW_BEFORE_LOAD_AD.setAdditionalInfo(additionalInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tracker.PUB_ERROR);
                    } else {
                        new ErrorEventMarker(getApplicationContext(), DemandError.SHOW_BEFORE_LOAD_AD.setAdditionalInfo(additionalInfo)).execute(Tracker.PUB_ERROR);
                    }
                    android.util.Log.i("ZWE_SDK", "WEService - onError callback");
                    ZedoWatchAndEngage.onError();
                    ZedoWatchAndEngage.onError(PubError.NO_AD);
                } else {
                    android.util.Log.i("ZWE_SDK", "WEService (Show Ad ignored) - showAd returning as ad not loaded - " + adLoader.getStatus());
                    android.util.Log.i("ZWE_SDK", "WEService - onError callback");
                    ZedoWatchAndEngage.onError();
                    ZedoWatchAndEngage.onError(PubError.NO_AD);
                }
            }
            // Alarm tick. Tracker firing is skipped while the ad is on screen and while a previous
            // fireUrlIntent call is still marked as running.
            if (intent.getAction().equalsIgnoreCase("FireUrl")) {
                if (!(adLoader.getStatus().equals(STATUS.AD_SHOWING))) {
                    //If Tracker Firing is already in progress, neglect this method call.
                    if (!DefaultManager.isTrackerFiring) {
                        try {
                            fireUrlIntent();
                        } catch (Exception e) {
                            android.util.Log.e("ZWE_SDK", "WEService - Fire URL - Exception - " + e.getMessage());
                            e.printStackTrace();
                            // fireUrlIntent clears its flag only when it runs to the end.
                            DefaultManager.isTrackerFiring = false;
                        }
                    } else {
                        android.util.Log.i("ZWE_SDK", "WEService - Fire URL - Previous instance of Fire URL still running - ignoring this iteration");
                    }
                } else {
                    android.util.Log.i("ZWE_SDK", "WEService - Fire URL - Show Ad being played - ignoring this iteration");
                }
            }

            // Unlike FireUrl, this action does not check for AD_SHOWING, so it can fire trackers
            // while the ad activity is up; it runs the same fireUrlIntent routine.
            if (intent.getAction().equalsIgnoreCase("FireImpUrl")) {
                //If Tracker Firing is already in progress, neglect this method call.
                if (!DefaultManager.isTrackerFiring) {
                    try {
                        fireUrlIntent();
                    } catch (Exception e) {
                        android.util.Log.e("ZWE_SDK", "WEService - Fire Imp URL - Exception - " + e.getMessage());
                        e.printStackTrace();
                        // Reset here as in the FireUrl branch, since fireUrlIntent leaves the flag
                        // set when it throws.
                        DefaultManager.isTrackerFiring = false;
                    }
                } else {
                    android.util.Log.i("ZWE_SDK", "WEService - Fire Imp URL - Previous instance of Fire URL still running - ignoring this iteration");
                }
            }
        }
        // After the process is killed the system may recreate the service and call onStartCommand
        // again, possibly with a null intent.
        return START_STICKY;
    }

    /**
     * Fires one batch of tracker URLs per call, impressions first. isTrackerFiring marks the call
     * as running; impUrlFireState and urlFireState are gates closed here when a batch is launched
     * and reopened by EventFireState once every task of that batch has finished. Example: with two
     * pending impression URLs and an open impression gate, both are launched and non-impression
     * events wait for a later tick.
     */
    private void fireUrlIntent() throws Exception {
        DefaultManager.isTrackerFiring = true;
        boolean isPriorityIntent = false;
        // ****************************Impression****************************
        ArrayList<String> trackerList = adLoader.fetchImpressionTrackers();
        int trackersCount = trackerList.size();
        if (trackersCount == 0) {
            android.util.Log.i("ZWE_SDK", "WEService - Fire URL - No Impression Tracker URLs to fire");
        } else {
            // Any pending impression URL, fired now or not, holds back the non-impression events
            // for this call, even when the impression gate is closed.
            isPriorityIntent = true;
            android.util.Log.i("ZWE_SDK", "WEService - Fire URL - Count of Impression Tracker URLs to fire - " + trackersCount);
            if (DefaultManager.impUrlFireState) {
                android.util.Log.i("ZWE_SDK", "WEService - Fire URL - Impression Tracker URLs to be fired in this iteration");
                // Closing the gate before launching keeps a later tick from resending these
                // impressions while the batch is still in flight.
                DefaultManager.impUrlFireState = false;
                isPriorityIntent = true;
                fireTrackers(trackerList, isPriorityIntent);
            } else {
                android.util.Log.i("ZWE_SDK", "WEService - Fire URL - Impression Tracker URLs to be skipped in this iteration as previous instance running");
            }
        }
        // ************************** Rest of the URLs **************************
        if (!isPriorityIntent) {
            trackerList = adLoader.fetchOccurredEvents();
            trackersCount = trackerList.size();
            if (trackersCount == 0) {
                android.util.Log.i("ZWE_SDK", "WEService - Fire URL - No Non-Impression Tracker URLs to fire");
            } else {
                android.util.Log.i("ZWE_SDK", "WEService - Fire URL - Non-Impression Tracker URLs to be fired in this iteration");
                android.util.Log.i("ZWE_SDK", "WEService - Fire URL - Count of URLs to fire - " + trackersCount);
                android.util.Log.d("ZWE_SDK", "WEService - DefaultManager.urlFireState = " + DefaultManager.urlFireState + " : DefaultManager.isCycleRequestorRunning = " + DefaultManager.isCycleRequestorRunning);
                // Non-impression events also wait while a cycleRequester is loading.
                if (DefaultManager.urlFireState && !DefaultManager.isCycleRequestorRunning) {
                    DefaultManager.urlFireState = false;
                    fireTrackers(trackerList, isPriorityIntent);
                } else {
                    android.util.Log.i("ZWE_SDK", "WEService - Fire URL - Non-Impression Tracker URLs to be skipped in this iteration as previous instance running or Load Ad running");
                }
            }
        } else {
            android.util.Log.i("ZWE_SDK", "WEService - Fire URL - Non-Impression Tracker URLs to be skipped in this iteration as Impression Tracker URLs getting fired");
        }
        // Reached only when nothing above threw; after an exception the caller resets the flag.
        DefaultManager.isTrackerFiring = false;
    }

    /**
     * Starts one EventTrigger per URL while a connection exists, then one EventFireState that
     * watches those tasks and reopens the gate chosen by isImpressionCall. The caller has already
     * closed that gate, so the watcher is started even when no trigger was.
     */
    private void fireTrackers(ArrayList<String> trackerList, boolean isImpressionCall) {
        try {
            if (!trackerList.isEmpty()) {
                // Keyed by URL: a URL listed twice keeps only its later task in the map, so
                // EventFireState waits only on that one.
                Map<String, EventTrigger> asyncTaskMap = new HashMap<String, EventTrigger>();
                for (int i = 0; i < trackerList.size(); i++) {
                    android.util.Log.d("ZWE_SDK", "fireTrackers - NetworkUtil.isConnected(getApplicationContext()) = " + NetworkUtil.isConnected(getApplicationContext()));
                    // Connectivity is checked per URL, so a connection lost partway through skips
                    // the remaining URLs in this call.
                    if (NetworkUtil
                            .isConnected(getApplicationContext())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            android.util.Log.d("ZWE_SDK", "fireTrackers - " + trackerList.size());
                            EventTrigger eventTrigger = new EventTrigger();
                            eventTrigger.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trackerList.get(i));
                            asyncTaskMap.put(trackerList.get(i), eventTrigger);
                        } else {
                            EventTrigger eventTrigger = new EventTrigger();
                            eventTrigger.execute(trackerList.get(i));
                            asyncTaskMap.put(trackerList.get(i), eventTrigger);
                        }
                    } else {
                        android.util.Log.d("ZWE_SDK", "Fire URL - No Data Connection");
                    }
                }
                // With an empty map, for instance when every URL was skipped for lack of a
                // connection, EventFireState finds nothing unfinished on its first pass and
                // reopens the gate at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    android.util.Log.d("ZWE_SDK", "fireTrackers - " + trackerList.size());
                    new EventFireState(asyncTaskMap, isImpressionCall).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new EventFireState(asyncTaskMap, isImpressionCall).execute();
                }
            }
        } catch (Exception e) {
            android.util.Log.e("ZWE_SDK", "WEService - Fire URL - Exception - " + e.getMessage() + " - isImpressionCall - " + isImpressionCall);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binding is not supported; clients reach this service only through startService intents.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends one tracker URL on a pool thread through AdLoader.fireTracker; only the first
     * parameter is used. AsyncTask marks it FINISHED only after its result is posted back to the
     * main thread, so EventFireState also waits on the main thread being free.
     */
    class EventTrigger extends AsyncTask<String, Void, Void> {

        public EventTrigger() {
        }

        @Override
        protected Void doInBackground(String... triggerArray) {
            try {
                // Pool threads are reused, so this name stays on the thread until another task
                // renames it.
                Thread.currentThread().setName("Event Trigger");

                String trackerURL = triggerArray[0];
                AdLoader.fireTracker(getApplicationContext(), trackerURL);
            } catch (Exception e) {
                android.util.Log.e("ZWE_SDK", "EventTrigger - Fire URL - Exception - " + e.getMessage());
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Waits on a pool thread until every task in the map reports FINISHED, then reopens the gate
     * chosen by isImpressionCall, impUrlFireState or urlFireState. It re-checks all statuses in a
     * loop and writes the result to that gate on each pass.
     */
    class EventFireState extends AsyncTask<String, Void, Void> {

        boolean isImpressionCall = false;
        Map<String, EventTrigger> trackersMap;

        public EventFireState(Map<String, EventTrigger> triggerMap, boolean isImpressionCall) {
            trackersMap = triggerMap;
            this.isImpressionCall = isImpressionCall;
        }

        @Override
        protected Void doInBackground(String... triggerArray) {
            Thread.currentThread().setName("Event Fire State");
            try {
                // If the gate is already open when this starts, the loop is skipped and the task
                // ends at once.
                boolean fireState = DefaultManager.urlFireState;
                if (isImpressionCall) {
                    fireState = DefaultManager.impUrlFireState;
                }
                while (!fireState) {
                    Iterator<String> iterator = trackersMap.keySet().iterator();
                    // Each pass assumes done and any unfinished task clears it again: with one
                    // task FINISHED and one RUNNING, the pass ends false and the loop repeats;
                    // once both are FINISHED it ends true.
                    fireState = true;
                    while (iterator.hasNext()) {
                        String urlValue = iterator.next();
                        Status tStatus = trackersMap.get(urlValue).getStatus();
                        if (!tStatus.equals(Status.FINISHED)) {
                            fireState = false;
                        }
                    }
                    if (isImpressionCall) {
                        DefaultManager.impUrlFireState = fireState;
                    } else {
                        DefaultManager.urlFireState = fireState;
                    }
                }
            } catch (Exception e) {
                // On any exception the gate is forced open, so a failure here cannot block that
                // kind of tracker firing for good.
                if (isImpressionCall) {
                    DefaultManager.impUrlFireState = true;
                } else {
                    DefaultManager.urlFireState = true;
                }
                android.util.Log.e("ZWE_SDK", "WEService - EventFireState - " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Records one error event on a pool thread: AdLoader.trackerHasOccurred receives the first
     * tracker argument, PUB_ERROR at every call site in this class, together with the DemandError
     * given to the constructor.
     */
    class ErrorEventMarker extends AsyncTask<Tracker, Void, Void> {
        DemandError error = null;
        Context triggerContext = null;

        public ErrorEventMarker(Context context, DemandError errorObject) {
            triggerContext = context;
            error = errorObject;
        }

        @Override
        protected Void doInBackground(Tracker... triggerArray) {
            Tracker tracker = null;
            try {
                Thread.currentThread().setName("Error Event Marker");

                tracker = triggerArray[0];
                AdLoader.trackerHasOccurred(triggerContext, tracker, error);
            } catch (Exception e) {
                android.util.Log.e("ZWE_SDK", "ErrorEventMarker - tracker - " + tracker.getKey() + " - Exception - " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Records a tracker event with no error attached; in this class it is started only with
     * TAG_CALL, once per CycleRequestor intent.
     */
    class ChannelEventMarker extends AsyncTask<Tracker, Void, Void> {
        Context triggerContext = null;

        public ChannelEventMarker(Context context) {
            triggerContext = context;
        }

        @Override
        protected Void doInBackground(Tracker... triggerArray) {
            Tracker tracker = null;
            try {
                Thread.currentThread().setName("Channel Event Marker");

                tracker = triggerArray[0];
                AdLoader.trackerHasOccurred(triggerContext, tracker);
            } catch (Exception e) {
                android.util.Log.e("ZWE_SDK", "ChannelEventMarker - tracker - " + tracker.getKey() + " - Exception - " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Runs one ad load off the main thread. It sets the AdLoader status to AD_LOADED on success
     * and otherwise to NO_AD, and reports each failure found in the "com.garlalin.fetch" preferences.
     */
    public class cycleRequester extends AsyncTask<Void, Void, Void> {
        Context cycleContext;

        public cycleRequester(Context context) {
            cycleContext = context;
        }

        /**
         * Order: mark running, fetch unless blocked, write complete, clear running, then publish
         * AD_LOADED; any run that leaves isVastServed false falls into the error report at the
         * end. exceptionOccurred is cleared on the way out, so it only carries information within
         * one run.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            String exceptionMessage = "";
            try {
                // Set first so FireUrl ticks hold back non-impression trackers and the
                // CycleRequestor branches see a load in progress while the fetch runs.
                DefaultManager.isCycleRequestorRunning = true;

                DefaultManager.isVastServed = false;
                android.util.Log.d("ZWE_SDK", "DefaultManager.VASTEntryCounter = " + DefaultManager.VASTEntryCounter);
                android.util.Log.d("ZWE_SDK", "DefaultManager.deviceCap = " + DefaultManager.deviceCap);
                android.util.Log.d("ZWE_SDK", "DefaultManager.exceptionOccurred = " + DefaultManager.exceptionOccurred);
                // This cap counts VAST entries, not shows, and deviceCap -1 disables it. With
                // deviceCap 3 and VASTEntryCounter 3 the fetch is skipped and the run ends with
                // NO_AD.
                boolean deviceCapFlag = ((DefaultManager.deviceCap != -1) && (DefaultManager.VASTEntryCounter >= DefaultManager.deviceCap));
                if (!deviceCapFlag && !DefaultManager.exceptionOccurred) {
                    //Request for Ad from Ad Fetcher
                    if (adLoader != null) {
                        adLoader.fetchAd();
                        // fetchAd runs synchronously on this background thread; isAdAvailable is
                        // then copied into DefaultManager, and AdId comes from the fetcher
                        // preferences, or is 0 when no ad is available.
                        DefaultManager.isAdAvailable = adLoader.isAdAvailable();
                        if (adLoader.isAdAvailable()) {
                            SharedPreferences ad_pref = cycleContext.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                            DefaultManager.AdId = ad_pref.getInt("AdId", 0);
                        } else {
                            DefaultManager.AdId = 0;
                        }
                    }
                }
                android.util.Log.i("ZWE_SDK", "WE Service has completed its work");

                // complete is written with commit even when no ad was found, which moves later
                // CycleRequestor intents onto the cap-checked path.
                SharedPreferences wrapperConfig1 = cycleContext.getSharedPreferences("ZWE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = wrapperConfig1.edit();
                editor1.putBoolean("complete", true);
                editor1.commit();

                // Cleared before the ad is published, so the running flag is already false when
                // AD_LOADED is set.
                DefaultManager.isCycleRequestorRunning = false;
                if (DefaultManager.isAdAvailable) {
                    DefaultManager.isVastServed = true;
                    // An ad counts as served only here: AD_READY is recorded for its id, the
                    // status becomes AD_LOADED so showAd can proceed, and the publisher gets
                    // onAdLoaded.
                    adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.AD_READY);
                    adLoader.setStatus(STATUS.AD_LOADED);
                    android.util.Log.i("ZWE_SDK", "WEService - onAdLoaded callback");
                    ZedoWatchAndEngage.onAdLoaded();
                }
            } catch (Exception e) {
                android.util.Log.e("ZWE_SDK", "cycleRequester - Load Ad - Exception - " + e.getMessage());
                // The run is over, so later loads and tracker firing are not held back.
                DefaultManager.isCycleRequestorRunning = false;
                // Marks the run as failed so the report below sends SDK_ERROR to the publisher and
                // records it with the exception message.
                DefaultManager.exceptionOccurred = true;
                exceptionMessage = e.getMessage();
            }
            // Every run without a served ad ends here with status NO_AD, so the next
            // CycleRequestor is accepted.
            if (!DefaultManager.isVastServed) {
                adLoader.setStatus(STATUS.NO_AD);
                android.util.Log.i("ZWE_SDK", "WEService - onError callback");
                ZedoWatchAndEngage.onError();
                // The publisher sees SDK_ERROR when this run threw, and NO_AD otherwise.
                if (!DefaultManager.exceptionOccurred) {
                    ZedoWatchAndEngage.onError(PubError.NO_AD);
                } else {
                    ZedoWatchAndEngage.onError(PubError.SDK_ERROR);
                }
                // Each failure kind is read from its own key in the fetcher preferences and
                // reported separately, so one run can record several errors.
                SharedPreferences fetcherConfig = getApplicationContext().getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                String connectionType = "";
                if (NetworkUtil.isConnectedMobile(getApplicationContext())) {
                    connectionType = NetworkUtil.getNetworkClass(getApplicationContext());
                } else if (NetworkUtil.isConnectedWifi(getApplicationContext())) {
                    connectionType = "wifi";
                }
                String additionalInfo = "";
                // String keys hold the error text; a stored text x on Wi-Fi gives the info string
                // "[{con:wifi},{err:x}]".
                String requestError = fetcherConfig.getString("AdRequestError", "");
                android.util.Log.d("ZWE_SDK", "Error Tracker - AD_REQUEST_ERROR - " + requestError);
                boolean demandErrorPresent = false;
                if (requestError.length() > 0) {
                    demandErrorPresent = true;
                    additionalInfo = "[{con:" + connectionType + "},{err:" + requestError + "}]";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new ErrorEventMarker(getApplicationContext(), DemandError.AD_REQUEST_ERROR.setAdditionalInfo(additionalInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tracker.PUB_ERROR);
                    } else {
                        new ErrorEventMarker(getApplicationContext(), DemandError.AD_REQUEST_ERROR.setAdditionalInfo(additionalInfo)).execute(Tracker.PUB_ERROR);
                    }
                }
                String requestTimeout = fetcherConfig.getString("AdRequestTimeout", "");
                android.util.Log.d("ZWE_SDK", "Error Tracker - AD_REQUEST_TIMEOUT - " + requestTimeout);
                if (requestTimeout.length() > 0) {
                    demandErrorPresent = true;
                    additionalInfo = "[{con:" + connectionType + "},{err:" + requestTimeout + "}]";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new ErrorEventMarker(getApplicationContext(), DemandError.AD_REQUEST_TIMEOUT.setAdditionalInfo(additionalInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tracker.PUB_ERROR);
                    } else {
                        new ErrorEventMarker(getApplicationContext(), DemandError.AD_REQUEST_TIMEOUT.setAdditionalInfo(additionalInfo)).execute(Tracker.PUB_ERROR);
                    }
                }

                // Wrapper errors are recorded synchronously on this thread against the stored
                // wrapper ad id, 0 if none is stored, through the ERRORS tracker rather than
                // PUB_ERROR.
                String wrapperError = fetcherConfig.getString("WrapperError", "");
                android.util.Log.d("ZWE_SDK", "Error Tracker - WRAPPER_ERROR - " + wrapperError);
                if (wrapperError.length() > 0) {
                    int wrapperAdId = fetcherConfig.getInt("wrapperAdId", 0);
                    demandErrorPresent = true;
                    additionalInfo = "[{con:" + connectionType + "},{err:" + wrapperError + "}]";
                    adLoader.trackerHasOccurred(wrapperAdId, Tracker.ERRORS, DemandError.WRAPPER_ERROR.setAdditionalInfo(additionalInfo));
                }
                String wrapperTimeout = fetcherConfig.getString("WrapperTimeout", "");
                android.util.Log.d("ZWE_SDK", "Error Tracker - WRAPPER_TIMEOUT - " + wrapperTimeout);
                if (wrapperTimeout.length() > 0) {
                    int wrapperAdId = fetcherConfig.getInt("wrapperAdId", 0);
                    demandErrorPresent = true;
                    additionalInfo = "[{con:" + connectionType + "},{err:" + wrapperTimeout + "}]";
                    adLoader.trackerHasOccurred(wrapperAdId, Tracker.ERRORS, DemandError.WRAPPER_TIMEOUT.setAdditionalInfo(additionalInfo));
                }
                // These integer keys do double duty: a value above 0 marks the failure and is also
                // passed as the ad id, so 0 or a missing key means no such error.
                int noThirdPartyAd = fetcherConfig.getInt("No3rdPartyAd", 0);
                android.util.Log.d("ZWE_SDK", "Error Tracker - NO_WRAPPER_AD - " + noThirdPartyAd);
                if (noThirdPartyAd > 0) {
                    demandErrorPresent = true;
                    additionalInfo = "[{con:" + connectionType + "}]";
                    adLoader.trackerHasOccurred(noThirdPartyAd, Tracker.ERRORS, DemandError.NO_WRAPPER_AD.setAdditionalInfo(additionalInfo));
                }
                int mediaSkipped = fetcherConfig.getInt("MediaSkipped", 0);
                android.util.Log.d("ZWE_SDK", "Error Tracker - MEDIA_NOT_SUPPORTED - " + mediaSkipped);
                if (mediaSkipped > 0) {
                    demandErrorPresent = true;
                    additionalInfo = "[{con:" + connectionType + "}]";
                    adLoader.trackerHasOccurred(mediaSkipped, Tracker.ERRORS, DemandError.MEDIA_NOT_SUPPORTED.setAdditionalInfo(additionalInfo));
                }
                int mediaTimeout = fetcherConfig.getInt("MediaTimeout", 0);
                android.util.Log.d("ZWE_SDK", "Error Tracker - MEDIA_TIMEOUT - " + mediaTimeout);
                if (mediaTimeout > 0) {
                    demandErrorPresent = true;
                    additionalInfo = "[{con:" + connectionType + "}";
                    String mediaFileUrl = fetcherConfig.getString("adMediaFileUrl", "");
                    if (mediaFileUrl != null && mediaFileUrl.length() > 0) {
                        additionalInfo += ",{url:" + URLEncoder.encode(mediaFileUrl) + "}";
                    }
                    additionalInfo += "]";
                    adLoader.trackerHasOccurred(mediaTimeout, Tracker.ERRORS, DemandError.MEDIA_TIMEOUT.setAdditionalInfo(additionalInfo));
                }
                int noMedia = fetcherConfig.getInt("NoMedia", 0);
                android.util.Log.d("ZWE_SDK", "Error Tracker - NO_MEDIA - " + noMedia);
                if (noMedia > 0) {
                    demandErrorPresent = true;
                    additionalInfo = "[{con:" + connectionType + "}]";
                    adLoader.trackerHasOccurred(noMedia, Tracker.ERRORS, DemandError.NO_MEDIA.setAdditionalInfo(additionalInfo));
                }

                // A generic NO_AD is recorded only for a wrapper ad when none of the specific
                // errors above was found, so one failure is not reported twice.
                boolean isWrapperAd = fetcherConfig.getBoolean("isWrapperAd", false);
                if (isWrapperAd && !demandErrorPresent) {
                    android.util.Log.d("ZWE_SDK", "Error Tracker - NO_AD - ");
                    additionalInfo = "[{con:" + connectionType + "}]";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new ErrorEventMarker(getApplicationContext(), DemandError.NO_AD.setAdditionalInfo(additionalInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tracker.PUB_ERROR);
                    } else {
                        new ErrorEventMarker(getApplicationContext(), DemandError.NO_AD.setAdditionalInfo(additionalInfo)).execute(Tracker.PUB_ERROR);
                    }
                }

                // If the exception had no message, exceptionMessage is null and string
                // concatenation inserts the text null into the info string.
                if (DefaultManager.exceptionOccurred) {
                    android.util.Log.d("ZWE_SDK", "Error Tracker - SDK_ERROR - ");
                    additionalInfo = "[{con:" + connectionType + "},{err:" + exceptionMessage + "}]";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new ErrorEventMarker(getApplicationContext(), DemandError.SDK_ERROR.setAdditionalInfo(additionalInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tracker.PUB_ERROR);
                    } else {
                        new ErrorEventMarker(getApplicationContext(), DemandError.SDK_ERROR.setAdditionalInfo(additionalInfo)).execute(Tracker.PUB_ERROR);
                    }
                }
            }
            // Cleared on every exit of the run, including the served-ad path, so a failed run does
            // not make the next run skip its fetch.
            DefaultManager.exceptionOccurred = false;
            return null;
        }
    }

    /**
     * checkCallingOrSelfPermission checks the calling process during an IPC call and this app
     * otherwise; called from onCreate it reflects this app's own grant.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return (context.checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Stores in DefaultManager.epochTime the whole minutes from the fixed reference date to
     * midnight of the current day, both read in the US/Eastern zone. Example: one day after the
     * reference date gives 24 * 60 = 1440; the count equals days times 1440 only when both
     * midnights share the same UTC offset, and differs by 60 across a daylight-saving change.
     */
    @SuppressLint("SimpleDateFormat")
    private static void calc_epoch() {
        Date d1 = null;
        Date d2 = null;
        // Both the reference date and today's date pass through this one formatter, so both are
        // read as Eastern midnights.
        SimpleDateFormat ddmmyyyy = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("US/Eastern"));
        ddmmyyyy.setTimeZone(c.getTimeZone());
        try {
            d1 = ddmmyyyy.parse("01/01/2007");
            // Formatting and parsing back drops the time of day, leaving midnight of the current
            // US Eastern date.
            d2 = ddmmyyyy.parse(ddmmyyyy.format(c.getTime()));
        } catch (Exception e) {
            android.util.Log.i("ZWE_SDK", "Exception is calculating epoch - " + e.getMessage());
        }
        // Dividing by 1000 and then by 60 turns milliseconds into minutes; integer division drops
        // any remainder.
        DefaultManager.epochTime = ((d2.getTime() - d1.getTime()) / 1000 / 60);
    }
}
