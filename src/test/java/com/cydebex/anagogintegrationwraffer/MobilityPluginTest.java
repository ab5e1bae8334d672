/*
 * Drives PluginHelper under Robolectric. Init starts MobilityService, and because Robolectric only
 * records startService calls, the tests build and run that service by hand from each recorded
 * intent. Parking requests are answered when the service runs, and GetParkingDataStats returns the
 * latest answer as one comma-joined string. AnagogReceiver is checked through what it logs under
 * the "mobilityplugin" tag.
 */
package com.cydebex.anagogintegrationwraffer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import anagog.pd.service.MobilityService;
import anagog.pd.service.api.userstate.UserState;
import anagog.pd.service.api.userstate.activity.UserStateActivityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobilityPluginTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Pops the next recorded start, creates the service with that intent and runs one start
     * command, then drains the main looper. Each plugin call that starts the service needs one
     * call here, in the same order.
     */
    private void runStartedService() {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(MobilityService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initStartsTheMobilityServiceAndSubscribes() {
        PluginHelper.instance().Init(activity);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.cydebex.cricket", started.getComponent().getPackageName());
        assertEquals("anagog.pd.service.MobilityService", started.getComponent().getClassName());

        PluginHelper.instance().SubscribeNotifications();
        // SubscribeNotifications sets a 0.6 confidence threshold for every activity type.
        assertEquals(0.6f, UserState.configuration.thresholds.get(UserStateActivityType.ALL)[0], 0f);
    }

    @Test
    public void parkingUpdatesAreFiledUnderTheLatestRequest() {
        Location parked = new Location(LocationManager.GPS_PROVIDER);
        parked.setLatitude(32.5);
        parked.setLongitude(34.25);
        parked.setAccuracy(8f);
        // A fix taken 120000 ms ago shows up as "120", its age in seconds, in the stats string.
        parked.setTime(System.currentTimeMillis() - 120000);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, parked);
        PluginHelper plugin = PluginHelper.instance();
        plugin.Init(activity);
        runStartedService();
        // Running the service started by Init alone leaves no parking data, so the stats are null.
        assertNull(plugin.GetParkingDataStats());

        plugin.GetParkingUpdate();
        runStartedService();
        // The fields are latitude, longitude, accuracy, age in seconds and a flag, which is 0 for
        // a real request.
        assertEquals("32.5,34.25,8.0,120,0", plugin.GetParkingDataStats());

        // A real request answered after a fake one was asked is filed as fake.
        plugin.GetParkingUpdate();
        plugin.GetFakeParking();
        runStartedService();
        // Both queued starts run. The flag follows the latest request, so the answer is filed with
        // 1 even though a real request was also made.
        runStartedService();
        assertEquals("32.5,34.25,8.0,120,1", plugin.GetParkingDataStats());
    }

    @Test
    public void userStateBroadcastsAreRead() {
        // The receiver reads the ConfidenceLevel float extra and logs it with a prefix that
        // depends on the action.
        new AnagogReceiver().onReceive(activity, new Intent("anagog.pd.service.intent.USER_STATE_ACTIVITY").putExtra("ConfidenceLevel", 0.75f));
        new AnagogReceiver().onReceive(activity, new Intent("anagog.pd.service.intent.USER_STATE_LOCATION_TYPE").putExtra("ConfidenceLevel", 0.5f));
        String logs = ShadowLog.getLogsForTag("mobilityplugin").toString();
        assertTrue(logs.contains("Activity recived0.75"));
        assertTrue(logs.contains("Location recived0.5"));
    }
}
