/*
 * Each callback is invoked by ZedoWatchAndEngage as the SDK moves through initialization, loading,
 * showing and closing an ad.
 */
package com.garlalin.watchandengagesdk.listener;

import com.garlalin.watchandengagesdk.errors.PubError;

/**
 * The publisher's callbacks, called by ZedoWatchAndEngage.
 */
public interface AdBehavior {

    void onInitialized();

    void onInitializationFailed();

    void onAdOpportunityExists();

    void onAdLoaded();

    void onAdOpened();

    void onVideoStarted();

    void onVideoComplete();

    void onRewarded();

    void onAdClicked();

    void onAdLeftApplication();

    void onAdClosed();

    /**
     * There are two error overloads, one with no detail and one that carries a PubError.
     */
    void onError();

    void onError(PubError error);
}
