package com.garlalin.fetch.request;

import android.content.Context;
import android.location.Location;

import com.garlalin.fetch.MyLog;
import com.garlalin.fetch.parse.Vast;
import com.garlalin.fetch.parse.listener.AdTag;
import com.garlalin.watchandengagesdk.DefaultManager;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Requests the ad tag (depth 0) or, once Vast has set one, the wrapper tag (one level deeper) and
 * hands the body to Vast. A failed request is recorded in the "com.garlalin.fetch" preferences as
 * AdRequestError / AdRequestTimeout for the tag and WrapperError / WrapperTimeout for a wrapper.
 */
public class AdRequester extends BaseTypeRequester {

    private static AdRequester instance;
    private AdTag adTag;
    private String tagURL;
    private String wrapperTag;
    private int depth;

    private AdRequester(Context context) {
        super(context);
    }

    /** A new request starts a new requester; Vast's wrapper steps reuse the current one. */
    public static AdRequester getInstance(Context context, AdTag adTag, boolean newRequest) {
        if (instance == null || newRequest) {
            instance = new AdRequester(context);
        }
        instance.adTag = adTag;
        return instance;
    }

    public void setTagURL(String tagURL) {
        this.tagURL = tagURL;
    }

    public void setWrapperTag(String wrapperTag) {
        this.wrapperTag = wrapperTag;
    }

    public void resetTag() {
        wrapperTag = null;
        depth = 0;
    }

    public boolean request() throws Exception {
        boolean isWrapper = wrapperTag != null;
        int requestDepth = isWrapper ? depth + 1 : 0;
        String url = isWrapper ? wrapperTag : tagURL;
        Location location = DefaultManager.currentLocation;
        if (!isWrapper && location != null) {
            url += (url.contains("?") ? "&" : "?") + "lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
        }
        depth = requestDepth;
        wrapperTag = null;
        MyLog.i("Fetcher/AdRequester", "Requesting depth " + requestDepth + " - " + url);
        String body;
        try {
            body = get(url);
        } catch (IOException e) {
            return failed(isWrapper, e instanceof SocketTimeoutException, String.valueOf(e.getMessage()));
        }
        if (body == null) {
            return failed(isWrapper, timeoutResponseCodes.contains(responseCode), "HTTP " + responseCode);
        }
        return new Vast(context, body).parse(adTag, requestDepth);
    }

    private boolean failed(boolean isWrapper, boolean timedOut, String reason) {
        String key = (isWrapper ? "Wrapper" : "AdRequest") + (timedOut ? "Timeout" : "Error");
        MyLog.e("Fetcher/AdRequester", key + " - " + reason);
        context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE).edit().putString(key, reason).apply();
        return false;
    }
}
