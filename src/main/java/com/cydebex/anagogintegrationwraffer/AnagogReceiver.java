/*
 * Receives broadcasts from the user-state service. For parking updates, it stores the location as
 * a comma-separated string on the shared PluginHelper, choosing the real or the test slot from the
 * flag set by PluginHelper's last parking request. Activity and location broadcasts are only
 * extracted and logged.
 */
package com.cydebex.anagogintegrationwraffer;

import anagog.pd.service.api.userstate.UserState;
import anagog.pd.service.api.userstate.activity.ActivityUserStateData;
import anagog.pd.service.api.userstate.location.LocationUserStateData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AnagogReceiver extends BroadcastReceiver{

    	private static final String logTag = "mobilityplugin";

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        
	    	Log.d(logTag, "Activity/Location recived");

	    	
	        // The constant comes first in equals, so a broadcast with no action skips this branch.
	        if ("anagog.pd.service.intent.USER_STATE_ACTIVITY".equals(intent.getAction())) {
	        	Log.d(logTag, "Activity recived");
	        	
	            final ActivityUserStateData activityUserState =
	            		UserState.extractActivityUserState(intent);
	            UserState.extractUserStateActivityType(intent);
	            
	            Log.d(logTag, "Activity recived" + activityUserState.getConfidenceLevel());
	        }
	        
	        if ("anagog.pd.service.intent.USER_STATE_LOCATION_TYPE".equals(intent.getAction())) {
	        	Log.d(logTag, "Location recived");
	            final LocationUserStateData locationUserState =
	            		UserState.extractLocationUserState(intent);
	            UserState.extractUserStateLocationType(intent);
	            
	            Log.d(logTag, "Location recived" + locationUserState.getConfidenceLevel());
	        }
	        
	        if(intent.getAction().equals("anagog.pd.service.intent.PARKING_UPDATE")){
	        	Log.d(logTag, "Parking update entered");
	        	Bundle bundle = intent.getExtras();
	        	
	        	// Bundle getters return 0 for a missing key, so an absent extra is stored as 0.
	        	double lat = bundle.getDouble("Lat");
	            double lng = bundle.getDouble("Long");
	            float accuracy = bundle.getFloat("Accuracy");
	            long duration = bundle.getLong("Duration");

	            Log.d(logTag, "latitide : " + lat);
	            Log.d(logTag, "longitude : " + lng);
	            Log.d(logTag, "accuracy : " + accuracy);
	            Log.d(logTag, "duration : " + duration);

	            // Example: lat 1.5, lng 2.5, accuracy 10.0 and duration 60 give "1.5,2.5,10.0,60".
	            // A trailing ",1" then marks test data and ",0" marks real data.
	            String data = lat + "," + lng + "," + accuracy + "," + duration;
	            Log.d(logTag, "isFakeParkingLatest : " + PluginHelper.instance().isFakeParkingLatest);
	            
	            // The flag reflects which request PluginHelper sent last, not anything in this
	            // broadcast. A reply to an earlier request is therefore filed under the kind of
	            // the later request.
	            if(PluginHelper.instance().isFakeParkingLatest)
	            {
	            	Log.d(logTag, "FakeParking");
	            	PluginHelper.instance().fakeParkingData = data + ",1";
	            }
	            else
	            {
	            	Log.d(logTag, "RealParking");
	            	PluginHelper.instance().parkingData = data + ",0";
	            }
	            
	            Log.d(logTag, "parking data : " + data);
	            Log.d(logTag, "Parking update finished");
	            
	        }        
	    }
    
}
