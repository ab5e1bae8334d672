/*
 * Fetches a URL through the shared timeout and user-agent setup and writes a 200 body into a "zwe"
 * folder under the app's files directory. After downloadFile returns, getDownloadPath,
 * getResponseCode and isResultedInException describe only that call.
 */
package com.garlalin.fetch.util;

import android.content.Context;
import android.net.Uri;

import com.garlalin.fetch.MyLog;
import com.garlalin.fetch.request.BaseTypeRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads an ad's media or companion file into the app's own storage.
 */
public class Downloader extends BaseTypeRequester {

    private String downloadPath;
    private boolean resultedInException;

    public Downloader(Context context) {
        super(context);
    }

    /**
     * All three result fields are cleared first, so a null or empty URL returns false with code 0,
     * no path and no exception flag.
     */
    public boolean downloadFile(String url) {
        downloadPath = null;
        resultedInException = false;
        responseCode = 0;
        if (url == null || url.length() == 0) {
            return false;
        }
        try {
            HttpURLConnection connection = open(url);
            try {
                responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                File folder = new File(context.getFilesDir(), "zwe");
                folder.mkdirs();
                // The name is the URL's hash code in hex plus its last path segment, so
                // ".../clip.mp4" becomes "<hex>-clip.mp4"; the same URL always maps to the same
                // file and a repeat download overwrites it.
                File file = new File(folder, Integer.toHexString(url.hashCode()) + "-" + Uri.parse(url).getLastPathSegment());
                // copy closes both streams itself once the body is read.
                copy(connection.getInputStream(), new FileOutputStream(file));
                downloadPath = file.getAbsolutePath();
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            MyLog.e("Fetcher/Downloader", url + " - " + e.getMessage());
            resultedInException = true;
            return false;
        }
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public boolean isResultedInException() {
        return resultedInException;
    }
}
