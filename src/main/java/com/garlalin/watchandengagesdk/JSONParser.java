/*
 * Sends one request through BaseTypeRequester's connection setup, records the Last-Modified header
 * only on a 200 reply, and parses the UTF-8 body as a JSON object.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;

import com.garlalin.fetch.request.BaseTypeRequester;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Downloads the publisher's config JSON; its Last-Modified header is kept as "ModifiedDate" in
 * the "ZWE" preferences.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, Context context) throws Exception {
        // open applies the stored Wi-Fi or data timeout and the saved user agent.
        HttpURLConnection connection = new BaseTypeRequester(context).open(url);
        try {
            // The method has to be set before getResponseCode, which sends the request.
            connection.setRequestMethod(method);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Throwing here leaves "ModifiedDate" untouched when the server refuses.
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // A missing header gives null, and putString with null removes the key; commit writes
            // synchronously.
            context.getSharedPreferences("ZWE", Context.MODE_PRIVATE).edit()
                    .putString("ModifiedDate", connection.getHeaderField("Last-Modified")).commit();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            BaseTypeRequester.copy(connection.getInputStream(), body);
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
