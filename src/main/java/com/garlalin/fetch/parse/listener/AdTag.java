package com.garlalin.fetch.parse.listener;

/**
 * The publisher side of a parse: asked whether an ad's format is supported, and told when an ad
 * opportunity exists.
 */
public interface AdTag {

    boolean isFormatSupported(String question, String answer, boolean multipleChoice);

    void onAdOpportunityExists();
}
