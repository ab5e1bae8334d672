/*
 * Drives the mobility plug-in PluginHelper under Robolectric. A last known GPS location is planted
 * first. After each plug-in call that starts MobilityService, deliverStartedService runs that
 * service and idles the main looper so its broadcasts arrive. Two user-state broadcasts then go to
 * the app's own package, and a toast is shown and read back through ShadowToast.
 */
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cydebex.anagogintegrationwraffer.PluginHelper;

import anagog.pd.service.MobilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Unity's part for the mobility plug-in; Robolectric plays the OS and the mobility SDK's host. */
@RunWith(RobolectricTestRunner.class)
public class MobilityExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Location parked = new Location(LocationManager.GPS_PROVIDER);
        parked.setLatitude(32.0853);
        parked.setLongitude(34.7818);
        parked.setAccuracy(12.5f);
        // The fix is dated 600000 ms, ten minutes, before now, so code reading its time sees a fix
        // that is already old.
        parked.setTime(System.currentTimeMillis() - 600000);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Plants the fix as the GPS provider's last known location on the shadow LocationManager,
        // so getLastKnownLocation calls return it.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, parked);

        PluginHelper plugin = PluginHelper.instance();
        plugin.Init(activity);
        // Robolectric only records startService calls, so each start after Init, GetParkingUpdate
        // and GetFakeParking is run by hand. Each getNextStartedService call takes one recorded
        // intent, so these calls pair with the starts in order.
        deliverStartedService(activity);
        plugin.SubscribeNotifications();
        plugin.GetParkingUpdate();
        deliverStartedService(activity);
        System.out.println("GetParkingDataStats after GetParkingUpdate: " + plugin.GetParkingDataStats());
        plugin.GetFakeParking();
        deliverStartedService(activity);
        System.out.println("GetParkingDataStats after GetFakeParking:   " + plugin.GetParkingDataStats());

        // setPackage limits delivery to receivers in this app. The extras carry the activity or
        // location type and a confidence value.
        activity.sendBroadcast(new Intent("anagog.pd.service.intent.USER_STATE_ACTIVITY")
                .setPackage(activity.getPackageName()).putExtra("ActivityType", "ALL").putExtra("ConfidenceLevel", 0.8f));
        activity.sendBroadcast(new Intent("anagog.pd.service.intent.USER_STATE_LOCATION_TYPE")
                .setPackage(activity.getPackageName()).putExtra("LocationType", "ALL").putExtra("ConfidenceLevel", 0.4f));
        // Idling the main looper runs the queued broadcast deliveries before the message below is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Sent USER_STATE_ACTIVITY and USER_STATE_LOCATION_TYPE (the receiver logs them)");

        plugin.showToast("Parking saved");
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The OS's part: run the service the plug-in started, then deliver its broadcasts. */
    private static void deliverStartedService(Activity activity) {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        // create() then startCommand(0, 1) passes flags 0 and start id 1, as the OS would for a
        // first start.
        Robolectric.buildService(MobilityService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
