/*
 * Passes both AdTag calls from the fetcher straight to ZedoWatchAndEngage's static methods and
 * keeps no state of its own.
 */
package com.garlalin.watchandengagesdk.listener;

import com.garlalin.fetch.parse.listener.AdTag;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;

/**
 * Hands the fetcher's format question and ad opportunity to ZedoWatchAndEngage.
 */
public class VastParser implements AdTag {

    @Override
    public boolean isFormatSupported(String question, String answer, boolean multipleChoice) {
        // The parser's answer is whatever ZedoWatchAndEngage decides for this question, answer and
        // choice mode.
        return ZedoWatchAndEngage.isFormatSupported(question, answer, multipleChoice);
    }

    @Override
    public void onAdOpportunityExists() {
        ZedoWatchAndEngage.onAdOpportunityExists();
    }
}
