package com.garlalin.adapterpool;

import com.garlalin.watchandengagesdk.errors.PubError;
import com.garlalin.watchandengagesdk.listener.AdBehavior;

/**
 * Base of the adapters' delegates: takes every SDK event and does nothing with it, so each
 * delegate relays only the events its network needs.
 */
public class ZAdBehaviorDelegate implements AdBehavior {

    @Override public void onInitialized() { }
    @Override public void onInitializationFailed() { }
    @Override public void onAdOpportunityExists() { }
    @Override public void onAdLoaded() { }
    @Override public void onAdOpened() { }
    @Override public void onVideoStarted() { }
    @Override public void onVideoComplete() { }
    @Override public void onRewarded() { }
    @Override public void onAdClicked() { }
    @Override public void onAdLeftApplication() { }
    @Override public void onAdClosed() { }
    @Override public void onError() { }
    @Override public void onError(PubError error) { }
}
