/*
 * Single shared helper that starts the mobility service, sets user-state notification thresholds,
 * asks for real or test parking updates, and returns the last parking string that AnagogReceiver
 * stored. Init must run first, because every other call uses the Context it saves. Each parking
 * request sets isFakeParkingLatest, which both the receiver and GetParkingDataStats read to pick
 * one of the two slots.
 */
package com.cydebex.anagogintegrationwraffer;

import anagog.pd.service.api.userstate.UserState;
import anagog.pd.service.api.userstate.UserStateConfig;
import anagog.pd.service.api.userstate.activity.UserStateActivityType;
import anagog.pd.service.api.userstate.location.UserStateLocationType;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class PluginHelper {

	private static PluginHelper instance;
	private UserStateConfig config;
	private Context context;
	private static final String logTag = "mobilityplugin";
	/**
	 * These three fields are package-private so AnagogReceiver can write them directly. Both
	 * strings stay null until a matching broadcast arrives.
	 */
	boolean isFakeParkingLatest = false;
	String parkingData;
	String fakeParkingData;
	
	public static PluginHelper instance(){
		if(instance==null)
			instance = new PluginHelper();
		return instance;
	}
	
	public void showToast(String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	public void Init(Context context){
		
		Log.d(logTag,"Init called");
		
		this.context = context;
		
		Intent intent = new Intent();
        intent.setAction("anagog.pd.service.MobilityService");
        // The service is addressed by class name inside the host app's own package, so the host
        // app must declare that service.
        intent.setClassName(this.context.getPackageName(), "anagog.pd.service.MobilityService");
        this.context.startService(intent);
        
        Log.d(logTag,"Init finished");
        
	}
		
	public void SubscribeNotifications(){
		
		Log.d(logTag,"SubscribeNotifications called");
		
		 UserStateConfig userStateConfig = new UserStateConfig();
		 
		 // The same two thresholds apply to every activity type and every location type; the
		 // library decides what each number means.
		 userStateConfig.set(UserStateActivityType.ALL, 0.6f,0.3f);
		 userStateConfig.set(UserStateLocationType.ALL, 0.6f,0.3f);
		 UserState.updateConfiguration(this.context,userStateConfig);
		 
		 Log.d(logTag,"SubscribeNotifications finished");
        
	}
	
	public void GetParkingUpdate(){
		
		// Cleared before sending, so the receiver files the reply in the real slot.
		isFakeParkingLatest = false;
		Log.d(logTag,"GetParkingUpdate called");
		
		 Intent intent = new Intent("anagog.pd.service.GET_PARKING_UPDATE");
		 intent.setClassName(this.context.getPackageName(),
         "anagog.pd.service.MobilityService");
		 this.context.startService(intent);
		 
		 Log.d(logTag,"GetParkingUpdate finished");
		 
	}
	
	public void GetFakeParking(){
		
		isFakeParkingLatest = true;
		Log.d(logTag,"GetFakeParking called");
		
		Intent intent = new Intent("anagog.pd.service.GET_PARKING_UPDATE");
		intent.setClassName(this.context.getPackageName(),"anagog.pd.service.MobilityService");
		// The "test" extra is the only difference from the intent that GetParkingUpdate sends.
		intent.putExtra("test", true); // indicates that it's a test parking request
		this.context.startService(intent);
		
		Log.d(logTag,"GetFakeParking finished");
		
	}
	
	public String GetParkingDataStats(){
		Log.d(logTag,"Returning parking data - Entered");
		String data = "";
		
		Log.d(logTag,"2. isFakeParkingLatest : " + PluginHelper.instance().isFakeParkingLatest);
        // Reads the slot chosen by the current flag. After GetFakeParking, the real value stays
        // hidden until GetParkingUpdate is called again, and the result is null if no broadcast
        // has filled that slot yet.
        if(isFakeParkingLatest)
        {
        	data = fakeParkingData;
        	Log.d(logTag,"Returning parking data - Finished -fake : " + data);
        }
        else
        {
        	data = parkingData;
        	Log.d(logTag,"Returning parking data - Finished - real : " + data);
        }
		
		return data;
	}
}
