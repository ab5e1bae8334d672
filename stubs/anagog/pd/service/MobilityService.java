// Stand-in for the mobility SDK's service anagog.pd.service.MobilityService (not served by any
// registry): answers GET_PARKING_UPDATE with a PARKING_UPDATE broadcast to this app, built from the
// device's last known location.
package anagog.pd.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

public class MobilityService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "anagog.pd.service.GET_PARKING_UPDATE".equals(intent.getAction())) {
            Location parked = lastKnownLocation();
            if (parked != null) {
                Intent update = new Intent("anagog.pd.service.intent.PARKING_UPDATE");
                update.setPackage(getPackageName());
                update.putExtra("Lat", parked.getLatitude());
                update.putExtra("Long", parked.getLongitude());
                update.putExtra("Accuracy", parked.getAccuracy());
                update.putExtra("Duration", (System.currentTimeMillis() - parked.getTime()) / 1000);
                sendBroadcast(update);
            }
        }
        return START_NOT_STICKY;
    }

    /** The newest fix any provider holds. */
    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
