/*
 * The static entry point a publisher app calls to set up and drive the ad SDK. initialize stores
 * the delegate and Context and, for native integrations, saves the WebView user agent. It then
 * starts jsonRequester, which downloads the JSON config, applies it through PreferenceLoader when
 * the stored dates differ, and on success starts WEService and reports onInitialized. After that,
 * isAdAvailable, loadAd and showAd check DefaultManager.isInitialized, send intents to WEService
 * and record tracker events through AdLoader on pooled AsyncTasks. The public on* methods pass
 * each event to the stored delegate, on the UI thread when an Activity was given.
 */
package com.garlalin.watchandengagesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.errors.DemandError;
import com.garlalin.fetch.util.DeviceUtils;
import com.garlalin.watchandengagesdk.errors.PubError;
import com.garlalin.watchandengagesdk.listener.AdBehavior;
import com.garlalin.watchandengagesdk.utils.NetworkUtil;

import org.json.JSONObject;

public final class ZedoWatchAndEngage {
	
	/**
	 * Context from the last initialize call that had a non-empty URL. Tracker tasks and preference
	 * reads fall back to it when jsonRequesterActivity is null.
	 */
	private static Context jsonRequesterContext;
	/**
	 * Set only when the initialize Context is an Activity, and never cleared. A later call with a
	 * plain Context keeps an earlier Activity, and that Activity still routes every delegate
	 * callback through runOnUiThread.
	 */
	private static Activity jsonRequesterActivity;
    /**
     * Replaced only by a non-null argument to initialize, so a null argument keeps the previous
     * delegate. Because it can still be null, every callback checks it before use.
     */
    private static AdBehavior adBehaviorDelegate;
	private static Toast toast;
	private static boolean isDemo; 
    /**
     * isBlocked compares this with exact String equality, so "8.0.0" matches but "8.0" or "8.1.0"
     * do not.
     */
    private static String ANDROID_VERSION_8 = "8.0.0";
    /**
     * This is set at the start of initialize and cleared at the end of jsonRequester.onPostExecute,
     * or at once when no config URL is given. A second initialize call while the download is
     * running is only logged.
     */
    private static boolean isInitializing;

    /**
     * Overload that passes isNative as true, so the user agent and the isNative flag are always
     * written to the publisher preferences.
     */
    public static void initialize(String jsonURLPath, AdBehavior adBehaviorDelegate, Context jsonRequesterContextArg) {
        ZedoWatchAndEngage.initialize(jsonURLPath, adBehaviorDelegate, jsonRequesterContextArg, true);
    }

    /**
     * The guard drops any call made while a download is in progress. Once onPostExecute clears the
     * flag, a new call runs in full again, and the new delegate and Context replace the old ones.
     */
    public static void initialize(String jsonURLPath, AdBehavior adBehaviorDelegate, Context jsonRequesterContextArg, boolean isNative){
        Log.i("ZWE_SDK", "Zedo SDK Version - 3.8.5.3");
        Log.i("ZWE_SDK", "SDK Integration type - " + (isNative ? "Native" : "Non-Native"));
        if(!isInitializing) {
            isInitializing = true;
            if(isNative){
                // The native branch runs before the URL check, so these preferences are written
                // even when the URL turns out to be empty.
                SharedPreferences preferences = jsonRequesterContextArg.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                String userAgentFromContext = "";
                try {
                    // Building a WebView can throw. When it does, the JVM "http.agent" system
                    // property is stored in its place, and that value may be null.
                    userAgentFromContext = new WebView(jsonRequesterContextArg).getSettings().getUserAgentString();
                } catch (Exception e){
                    Log.i("ZWE_SDK", "Not able to get User Agent from WebView");
                    userAgentFromContext = System.getProperty("http.agent");
                }
                Log.d("ZWE_SDK", "userAgentFromContext > " + userAgentFromContext);
                Log.d("ZWE_SDK", "userAgentFromSystem > " + System.getProperty("http.agent"));
                editor.putString("userAgentFromContext", userAgentFromContext);
                // The stored value ends up as the boolean just passed in. apply() writes it in the
                // background and does not block this call.
                if(preferences.contains("isNative")){
                    editor.remove("isNative");
                }
                editor.putBoolean("isNative", isNative);
                editor.apply();
            }
            // With a null or empty URL, only a log line is written and the flag is cleared at
            // once. onInitializationFailed is not called, so the delegate gets no callback in this
            // case.
            if(jsonURLPath!= null && jsonURLPath.length() > 0){
                if(adBehaviorDelegate != null) {
                    ZedoWatchAndEngage.adBehaviorDelegate = adBehaviorDelegate;
                }
                if(jsonRequesterContextArg instanceof Activity){
                    jsonRequesterActivity = (Activity)jsonRequesterContextArg;
                }
                jsonRequesterContext = jsonRequesterContextArg;
                // From API 11 on, plain execute() runs on one serial executor. The thread pool
                // lets this download run alongside other AsyncTasks. Older releases fall back to
                // execute().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    new jsonRequester(jsonRequesterContextArg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonURLPath);
                } else {
                    new jsonRequester(jsonRequesterContextArg).execute(jsonURLPath);
                }
            } else{
                Log.i("ZWE_SDK","Please provide valid JSON URL");
                isInitializing = false;
            }
        } else {
            Log.d("ZWE_SDK", "Zedo has already been initialized or being initialized");
        }
    }
	
	/**
	 * Downloads the config on a worker thread and then decides the outcome on the UI thread in
	 * onPostExecute. Its Context field shadows the static one and holds the Context passed to the
	 * constructor.
	 */
	private static class jsonRequester extends AsyncTask<String, Void, Void> {
		  
	    JSONObject json;
	    Context jsonRequesterContext;

        private jsonRequester(Context jsonRequesterContext) {
		        this.jsonRequesterContext = jsonRequesterContext;
		}
		
		@Override
		protected Void doInBackground(String... urls) {
			// Reset before the request so that a thrown exception leaves json null, and
			// onPostExecute then treats the download as failed.
			json = null;
			String fileURL = "";
			try{
				fileURL = urls[0];
				Log.i("ZWE_SDK", "JSON Url is " + fileURL);
		        JSONParser jsonParser = new JSONParser();
		        // getting JSON string from URL
		        json = jsonParser.makeHttpRequest(fileURL, "GET", jsonRequesterContext);
			} catch (Exception e){
				// A failed request marks the SDK as not initialized right away. The delegate is
				// told later, in onPostExecute.
				DefaultManager.isInitialized = false;
                Log.e("ZWE_SDK", "Exception in jsonRequester - " + e.getMessage());
			}
            return null;
		}
		
		@Override
		protected void onPostExecute(Void void1) {
			super.onPostExecute(void1);
			boolean status = false;
			// When the two stored date strings are equal, the saved config is kept and status
			// becomes true without calling PreferenceLoader. Otherwise status takes the boolean
			// returned by PreferenceLoader.setPreferences, which receives the new JSON and
			// currentModifiedDate.
			if(json != null){
				SharedPreferences settings = jsonRequesterContext.getSharedPreferences(
	        			"ZWE", Context.MODE_PRIVATE);
	        	String currentModifiedDate = settings.getString("ModifiedDate", "");
	        	String previousModifiedDate = settings.getString("JSONUpdatedDate", "");
	        	Log.d("ZWE_SDK", "lastModifiedRemoteJSON = " + currentModifiedDate);
	        	Log.d("ZWE_SDK", "lastModifiedLocalStore = " + previousModifiedDate);
	        	if(currentModifiedDate.equals(previousModifiedDate)){
	        		status = true;
		        	Log.i("ZWE_SDK", "JSON File unaltered");	        		
	        	} else{
		        	Log.i("ZWE_SDK", "JSON File altered");
		        	 status = PreferenceLoader.setPreferences(json, jsonRequesterContext, currentModifiedDate);
	        	}
			}
			else{
				Log.i("ZWE_SDK", "JSON File not downloaded - abandoning request");
			}
			// Runs after the config step and takes priority over status. A blocked device fails
			// initialization even when the config was applied.
			if(isBlocked()){
                DefaultManager.isInitialized = false;
                onInitializationFailed();
                Log.i("ZWE_SDK", "Unsupported Device - Initialization failed");
            } else if(status){
				// start the background service
	            try {
					// isInitialized becomes true only after startService returns without throwing.
					// If startService throws, the catch below reports the failure instead.
					Intent i = new Intent(jsonRequesterContext, WEService.class);			   
				    jsonRequesterContext.startService(i);
				    DefaultManager.isInitialized = true;
                    onInitialized();
				    Log.i("ZWE_SDK","Initialization successful");
				} catch (Exception e) {
	        		Log.e("ZWE_SDK", "Initialization failed. ZedoWatchAndEngage:jsonRequester:onPostExecute - " + e.getMessage());
	        		DefaultManager.isInitialized = false;
                    onInitializationFailed();
	        	}
			} else{
                DefaultManager.isInitialized = false;
                onInitializationFailed();
				Log.i("ZWE_SDK", "Initialization failed");
			}
            // Cleared at the end of every branch above, which lets initialize run again.
            ZedoWatchAndEngage.isInitializing = false;
		}
	}

    /**
     * Only reads the shared flag. jsonRequester is what sets it.
     */
    public static boolean isInitialized(){
        Log.i("ZWE_SDK", "ZedoWatchAndEngage - isInitialized = " + DefaultManager.isInitialized);
        return DefaultManager.isInitialized;
    }

    /**
     * Returns true only when the Android version is exactly "8.0.0" and
     * DefaultManager.endCardOrientation equals "landscape". For example, "8.0.0" with "portrait"
     * gives false. Any exception, such as a null orientation, is logged and gives false.
     */
    private static boolean isBlocked(){
        try {
            String androidVersion = DeviceUtils.getAndroidVersion();
            Log.d("ZWE_SDK", "Android Version = " + androidVersion);
            if (androidVersion != null && androidVersion.equals(ANDROID_VERSION_8)) {
                if (DefaultManager.endCardOrientation.equals("landscape")) {
                    return true;
                }
            }
        } catch (Exception e){
            Log.e("ZWE_SDK", "ZedoWatchAndEngage:isBlocked - " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns DefaultManager.isAdAvailable in every case, even when the SDK is not initialized.
     * When it is initialized, the method may also record an opportunity event and a
     * media-not-ready error before returning.
     */
    public static boolean isAdAvailable(){
        if(DefaultManager.isInitialized) {
            // An AD_OPPORTUNITY event is recorded here only when trackShowAd is false; showAd
            // records it when trackShowAd is true. If neither an Activity nor a Context is stored,
            // no event is recorded.
            if (!DefaultManager.trackShowAd) {
                if (jsonRequesterActivity != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new ChannelEventMarker(jsonRequesterActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                Tracker.AD_OPPORTUNITY);
                    } else {
                        new ChannelEventMarker(jsonRequesterActivity).execute(Tracker.AD_OPPORTUNITY);
                    }
                } else if (jsonRequesterContext != null) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                        new ChannelEventMarker(jsonRequesterContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                Tracker.AD_OPPORTUNITY);
                    } else {
                        new ChannelEventMarker(jsonRequesterContext).execute(Tracker.AD_OPPORTUNITY);
                    }
                }
            }
            // This covers the case where AdLoader reports AD_LOADED but the shared flag says no ad
            // is available. It is recorded as a MEDIA_NOT_READY error, and this call runs on the
            // caller's thread, not in a task.
            if (AdLoader.getStatus().equals(AdLoader.STATUS.AD_LOADED) && !DefaultManager.isAdAvailable) {
                SharedPreferences sharedPreferences;
                if(jsonRequesterActivity != null){
                    // Mobile data gives the network class from NetworkUtil, Wi-Fi gives "wifi",
                    // and otherwise the value is empty. On Wi-Fi the details become
                    // "[{con:wifi}]".
                    String networkType = NetworkUtil.isConnectedMobile(jsonRequesterActivity) ?
                            NetworkUtil.getNetworkClass(jsonRequesterActivity) :
                            NetworkUtil.isConnectedWifi(jsonRequesterActivity) ? "wifi" : "";
                    String additionalDetails = "[{con:" + networkType + "}]";
                    sharedPreferences = jsonRequesterActivity.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                    // The ad id is read from the "com.garlalin.fetch" preferences and defaults to
                    // 0 when absent.
                    AdLoader.trackerHasOccurred(jsonRequesterActivity, sharedPreferences.getInt("AdId", 0),
                            Tracker.ERRORS, DemandError.MEDIA_NOT_READY.setAdditionalInfo(additionalDetails));
                } else if(jsonRequesterContext != null){
                    String networkType = NetworkUtil.isConnectedMobile(jsonRequesterContext) ?
                            NetworkUtil.getNetworkClass(jsonRequesterContext) :
                            NetworkUtil.isConnectedWifi(jsonRequesterContext) ? "wifi" : "";
                    String additionalDetails = "[{con:" + networkType + "}]";
                    sharedPreferences = jsonRequesterContext.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                    AdLoader.trackerHasOccurred(jsonRequesterContext, sharedPreferences.getInt("AdId", 0),
                            Tracker.ERRORS, DemandError.MEDIA_NOT_READY.setAdditionalInfo(additionalDetails));
                }
            }
            Log.i("ZWE_SDK", "ZedoWatchAndEngage - isAdAvailable = " + DefaultManager.isAdAvailable);
        } else {
            Log.i("ZWE_SDK", "SDK not initialized");
        }
        return DefaultManager.isAdAvailable;
    }

	private static void showToast(String message){
		if(isDemo){
		}
	}
	
	/**
	 * Does nothing but log when the SDK is not initialized. Otherwise it sends the
	 * "CycleRequestor" action to WEService.
	 */
	public static void loadAd(Context context){
		showToast("Loading Ad");
		if(DefaultManager.isInitialized) {
			try {
	            Intent queryServiceIntent = new Intent(context, WEService.class);
	            queryServiceIntent.setAction("CycleRequestor");
	            context.startService(queryServiceIntent);
	            Log.i("ZWE_SDK","ZedoWatchAndEngage - loadAd");
	        } catch (Exception e) {
                // On failure, both onError overloads fire before the PUB_ERROR tracker is queued.
                // On Wi-Fi the details read "[{con:wifi},{err:LoadAd-" followed by the exception
                // message and "}]".
                Log.e("ZWE_SDK","Load Ad failed. ZedoWatchAndEngage:loadAd - " + e.getMessage());
                ZedoWatchAndEngage.onError();
                ZedoWatchAndEngage.onError(PubError.SDK_SERVICE_ERROR);
                String networkType = NetworkUtil.isConnectedMobile(context) ?
                        NetworkUtil.getNetworkClass(context) :
                        NetworkUtil.isConnectedWifi(context) ? "wifi" : "";
                String additionalDetails = "[{con:" + networkType + "},{err:LoadAd-" + e.getMessage() + "}]";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    new ChannelEventMarker(context, DemandError.SDK_SERVICE_ERROR.setAdditionalInfo(additionalDetails)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            Tracker.PUB_ERROR);
                } else {
                    new ChannelEventMarker(context, DemandError.SDK_SERVICE_ERROR.setAdditionalInfo(additionalDetails)).execute(Tracker.PUB_ERROR);
                }
            }
		} else{
			Log.i("ZWE_SDK", "SDK not initialized");
		}
	}
	
	/**
	 * Sends the "showAd" action to WEService. Because the opportunity tracker is queued only after
	 * startService returns, a failed start records the PUB_ERROR event and no opportunity.
	 */
	public static void showAd(Context context){
		showToast("Showing Ad");
		if(DefaultManager.isInitialized) {
			try {
	            Intent queryServiceIntent = new Intent(context, WEService.class);
	            queryServiceIntent.setAction("showAd");
	            context.startService(queryServiceIntent);
	            // Complements isAdAvailable: with trackShowAd true, the opportunity is recorded
	            // here when the ad is shown rather than when availability is checked.
	            if(DefaultManager.trackShowAd){
	            	if(jsonRequesterActivity != null){
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                            new ChannelEventMarker(jsonRequesterActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    Tracker.AD_OPPORTUNITY);
                        } else {
                            new ChannelEventMarker(jsonRequesterActivity).execute(Tracker.AD_OPPORTUNITY);
                        }
	            	} else if(jsonRequesterContext != null){
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                            new ChannelEventMarker(jsonRequesterContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    Tracker.AD_OPPORTUNITY);
                        } else {
                            new ChannelEventMarker(jsonRequesterContext).execute(Tracker.AD_OPPORTUNITY);
                        }
	            	}
	            }
	            Log.i("ZWE_SDK","ZedoWatchAndEngage - showAd");
	        } catch (Exception e) {
                Log.e("ZWE_SDK","Show Ad failed. ZedoWatchAndEngage:showAd - " + e.getMessage());
                ZedoWatchAndEngage.onError();
                ZedoWatchAndEngage.onError(PubError.SDK_SERVICE_ERROR);
                String networkType = NetworkUtil.isConnectedMobile(context) ?
                        NetworkUtil.getNetworkClass(context) :
                        NetworkUtil.isConnectedWifi(context) ? "wifi" : "";
                // Same layout as in loadAd, but the error text starts with "ShowAd-".
                String additionalDetails = "[{con:" + networkType + "},{err:ShowAd-" + e.getMessage() + "}]";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    new ChannelEventMarker(context, DemandError.SDK_SERVICE_ERROR.setAdditionalInfo(additionalDetails)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            Tracker.PUB_ERROR);
                } else {
                    new ChannelEventMarker(context, DemandError.SDK_SERVICE_ERROR.setAdditionalInfo(additionalDetails)).execute(Tracker.PUB_ERROR);
                }
	        }
		} else{
			Log.i("ZWE_SDK", "SDK not initialized");
		}
	}
	
	/**
	 * Every callback below follows this pattern. With a stored Activity, the call is posted to its
	 * UI thread and the delegate is read only when the Runnable runs. Without one, the delegate is
	 * called at once on the caller's thread.
	 */
	public static void onAdLoaded(){
		showToast("Ad Loaded");
		if(jsonRequesterActivity != null){
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adBehaviorDelegate != null) {
						Log.i("ZWE_SDK","ZedoWatchAndEngage - onAdLoaded callback");
						adBehaviorDelegate.onAdLoaded();
					}
				}
			});
		} else if(adBehaviorDelegate != null){
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onAdLoaded callback");
			adBehaviorDelegate.onAdLoaded();
		}
	}

	/**
	 * Forwards onAdOpened to the delegate following the same threading rule.
	 */
	public static void onAdOpened(){
		showToast("Ad Opened");
		if(jsonRequesterActivity != null){
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adBehaviorDelegate != null) {
						Log.i("ZWE_SDK","ZedoWatchAndEngage - onAdOpened callback");
						adBehaviorDelegate.onAdOpened();
					}
				}
			});
		} else if(adBehaviorDelegate != null){
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onAdOpened callback");
			adBehaviorDelegate.onAdOpened();
		}
	}
	
	/**
	 * Forwards onVideoStarted to the delegate following the same threading rule.
	 */
	public static void onVideoStarted(){
		showToast("Video Started");
		if(jsonRequesterActivity != null){
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adBehaviorDelegate != null) {
						Log.i("ZWE_SDK","ZedoWatchAndEngage - onVideoStarted callback");
						adBehaviorDelegate.onVideoStarted();
					}
				}
			});
		} else if(adBehaviorDelegate != null){
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onVideoStarted callback");
			adBehaviorDelegate.onVideoStarted();
		}
	}

    /**
     * Forwards onAdClicked to the delegate following the same threading rule.
     */
    public static void onAdClicked(){
        showToast("Ad Clicked");
        if(jsonRequesterActivity != null){
            jsonRequesterActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(adBehaviorDelegate != null) {
                        Log.i("ZWE_SDK","ZedoWatchAndEngage - onAdClicked callback");
                        adBehaviorDelegate.onAdClicked();
                    }
                }
            });
        } else if(adBehaviorDelegate != null){
            Log.i("ZWE_SDK","ZedoWatchAndEngage - onAdClicked callback");
            adBehaviorDelegate.onAdClicked();
        }
    }
	
	/**
	 * Forwards onAdLeftApplication to the delegate following the same threading rule.
	 */
	public static void onAdLeftApplication(){
		showToast("Ad left Application");
		if(jsonRequesterActivity != null){
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adBehaviorDelegate != null) {
						Log.i("ZWE_SDK","ZedoWatchAndEngage - onAdLeftApplication callback");
						adBehaviorDelegate.onAdLeftApplication();
					}
				}
			});
		} else if(adBehaviorDelegate != null){
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onAdLeftApplication callback");
			adBehaviorDelegate.onAdLeftApplication();
		}
	}
	
	/**
	 * Forwards onRewarded to the delegate following the same threading rule.
	 */
	public static void onRewarded(){
		showToast("Ad Rewarded");
		if(jsonRequesterActivity != null){
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adBehaviorDelegate != null) {
						Log.i("ZWE_SDK","ZedoWatchAndEngage - onRewarded callback");
						adBehaviorDelegate.onRewarded();
					}
				}
			});
		} else if(adBehaviorDelegate != null){
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onRewarded callback");
			adBehaviorDelegate.onRewarded();
		}
	}
	
	/**
	 * Forwards onAdClosed to the delegate following the same threading rule.
	 */
	public static void onAdClosed(){
		showToast("Ad Closed");
		if(jsonRequesterActivity != null){
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adBehaviorDelegate != null) {
						Log.i("ZWE_SDK","ZedoWatchAndEngage - onAdClosed callback");
						adBehaviorDelegate.onAdClosed();
					}
				}
			});			
		} else if(adBehaviorDelegate != null){
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onAdClosed callback");
			adBehaviorDelegate.onAdClosed();
		}
	}
	
	/**
	 * loadAd and showAd call this overload together with the PubError one when WEService cannot be
	 * started.
	 */
	public static void onError(){
		showToast("On Error fired");
		if(jsonRequesterActivity != null){
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adBehaviorDelegate != null) {
						Log.i("ZWE_SDK","ZedoWatchAndEngage - onError callback");
						adBehaviorDelegate.onError();
					}
				}
			});			
		} else if(adBehaviorDelegate != null){
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onError callback");
			adBehaviorDelegate.onError();
		}
	}
	
	/**
	 * errorObj is final so the Runnable can capture it, and the same object is passed to the
	 * delegate unchanged.
	 */
	public static void onError(final PubError errorObj){
		showToast("On Error fired");
		if(jsonRequesterActivity != null){
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adBehaviorDelegate != null) {
						Log.i("ZWE_SDK","ZedoWatchAndEngage - onError(PubError) callback");
						adBehaviorDelegate.onError(errorObj);
					}
				}
			});			
		} else if(adBehaviorDelegate != null){
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onError(PubError) callback");
			adBehaviorDelegate.onError(errorObj);
		}
	}
	
	/**
	 * Called from jsonRequester.onPostExecute only after WEService has started and isInitialized
	 * is already true.
	 */
	public static void onInitialized(){
		showToast("Zedo SDK initialized");
		if(jsonRequesterActivity != null){
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adBehaviorDelegate != null) {
						Log.i("ZWE_SDK","ZedoWatchAndEngage - onInitialized callback");
						adBehaviorDelegate.onInitialized();
					}
				}
			});			
		} else if(adBehaviorDelegate != null){
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onInitialized callback");
			adBehaviorDelegate.onInitialized();
		}
	}	
	
	/**
	 * Called from each failing path of onPostExecute, after isInitialized has been set to false.
	 */
	public static void onInitializationFailed(){
		showToast("Zedo SDK initialization failed");
		if(jsonRequesterActivity != null){
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adBehaviorDelegate != null) {
						Log.i("ZWE_SDK","ZedoWatchAndEngage - onInitializationFailed callback");
						adBehaviorDelegate.onInitializationFailed();
					}
				}
			});					
		} else if(adBehaviorDelegate != null){
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onInitializationFailed callback");
			adBehaviorDelegate.onInitializationFailed();
		} 
	}
	
	/**
	 * Forwards onAdOpportunityExists to the delegate following the same threading rule.
	 */
	public static void onAdOpportunityExists(){
		showToast("Ad Opportunity exists");
		if(jsonRequesterActivity != null){
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adBehaviorDelegate != null) {
						Log.i("ZWE_SDK","ZedoWatchAndEngage - onAdOpportunityExists callback");
						adBehaviorDelegate.onAdOpportunityExists();
					}
				}
			});					
		} else if(adBehaviorDelegate != null){
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onAdOpportunityExists callback");
			adBehaviorDelegate.onAdOpportunityExists();
		} 
	}
	
	/**
	 * Returns true unless DefaultManager.disableKeyboard is on, adTag is non-empty and
	 * htmlSupported is false. In that case, a null or empty adPictoTag gives false, and so does
	 * one that is too long once whitespace is removed. For example, with maxPictoCharSupport 10,
	 * "ab cd ef" counts 6 and passes.
	 */
	public static boolean isFormatSupported(String adTag, String adPictoTag, boolean htmlSupported){
		boolean status = true;
		showToast("Format Support check");
		if(DefaultManager.disableKeyboard){
			if (adTag != null && adTag.length() !=0 && htmlSupported == false) {
	            if (adPictoTag == null || adPictoTag.length() == 0) {
	                status = false;
	            } else if(adPictoTag != null){						
	            	// Every run of whitespace is removed before counting, so "a b\tc" counts as 3
	            	// characters.
	            	int adPictoTagLength = adPictoTag.replaceAll("\\s+", "").length();
	            	if(adPictoTagLength > DefaultManager.maxPictoCharSupport){
	            		status = false;
	            	}
	            }
	        }
		}
		Log.i("ZWE_SDK","ZedoWatchAndEngage - isFormatSupported = " + status);
		return status;
	}
	
	/**
	 * The delegate is notified first, then the completion tracker URL is fired. With an Activity,
	 * the callback is queued on the UI thread while the tracker task starts from the calling
	 * thread, so their relative timing is not fixed.
	 */
	public static void onVideoComplete(){
		showToast("Video Complete");
		if(jsonRequesterActivity != null){
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adBehaviorDelegate != null) {
						Log.i("ZWE_SDK","ZedoWatchAndEngage - onVideoComplete callback");
						adBehaviorDelegate.onVideoComplete();
					}
				}
			});
		} else if(adBehaviorDelegate != null){
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onVideoComplete callback");
			adBehaviorDelegate.onVideoComplete();
		}
		// Stays null when initialize never stored a Context, and then no tracker URL is fired.
		SharedPreferences sharedPreferences = null;
		if(jsonRequesterActivity != null){
			sharedPreferences = jsonRequesterActivity.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
		} else if(jsonRequesterContext != null){
			sharedPreferences = jsonRequesterContext.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
		}
		if(sharedPreferences != null){
			// The value saved in the publisher preferences wins.
			// DefaultManager.onVideoCompleteTracker is used only when that key is absent, and an
			// empty result skips the request.
			String onVideoCompleteTracker = sharedPreferences.getString("onVideoCompleteTracker", DefaultManager.onVideoCompleteTracker);
			Log.i("ZWE_SDK","ZedoWatchAndEngage - onVideoComplete - onVideoCompleteTracker = " + onVideoCompleteTracker);
			if(onVideoCompleteTracker.length() > 0){
				if(jsonRequesterActivity != null){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						new EventTrigger(jsonRequesterActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, onVideoCompleteTracker);
					} else{
						new EventTrigger(jsonRequesterActivity).execute(onVideoCompleteTracker);						
					}
					Log.i("ZWE_SDK","ZedoWatchAndEngage - onVideoCompleteTracker tracked - " + onVideoCompleteTracker);
				} else if(jsonRequesterContext != null){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						new EventTrigger(jsonRequesterContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, onVideoCompleteTracker);
					} else{
						new EventTrigger(jsonRequesterContext).execute(onVideoCompleteTracker);						
					}
					Log.i("ZWE_SDK","ZedoWatchAndEngage - onVideoCompleteTracker tracked - " + onVideoCompleteTracker);
				}
			}
		}
	}
	
	  /**
	   * Fires one third-party URL, taken from the first task parameter, through AdLoader on a
	   * pooled thread.
	   */
	  private static class EventTrigger extends AsyncTask<String, Void, Void>{

		  Context triggerContext;
		  private EventTrigger(Context triggerContext){
			  this.triggerContext = triggerContext;
		  }
		  
		  @Override
		  protected Void doInBackground(String... params) {
			  // Renames the pool thread so its work is identifiable in thread dumps and logs. The
			  // name stays on that pooled thread after the task ends.
			  Thread.currentThread().setName("Event Trigger");
		      String thirdPartyUrl = params[0];
		      AdLoader.fireThirdPartyURL(triggerContext, thirdPartyUrl);
		      return null;
		  }		  
	  }

    /**
     * Records one Tracker event through AdLoader off the calling thread. Exceptions are logged and
     * not passed to the caller.
     */
    private static class ChannelEventMarker extends AsyncTask<Tracker, Void, Void>{

        Context triggerContext;
        DemandError triggerErrorObject;

        public ChannelEventMarker(Context triggerContext) {
            this.triggerContext = triggerContext;
        }

        /**
         * Used for error events. The attached DemandError makes doInBackground pick the
         * three-argument trackerHasOccurred.
         */
        public ChannelEventMarker(Context triggerContext, DemandError eventObject) {
            this.triggerContext = triggerContext;
            this.triggerErrorObject = eventObject;
        }

        @Override
        protected Void doInBackground(Tracker... params) {
            Tracker tracker = null;
            try{
                Thread.currentThread().setName("Channel Event Marker");
                tracker = params[0];
                // Which constructor was used decides the branch. The one-argument constructor
                // leaves the error null and records a plain event.
                if(triggerErrorObject == null){
                    AdLoader.trackerHasOccurred(triggerContext, tracker);
                } else{
                    AdLoader.trackerHasOccurred(triggerContext, tracker, triggerErrorObject);
                }
            } catch (Exception e){
                Log.e("ZWE_SDK","ChannelEventMarker - tracker - " + tracker.getKey() + " - Exception - " + e.getMessage());
            }
            return null;
        }
    }
	  
}
