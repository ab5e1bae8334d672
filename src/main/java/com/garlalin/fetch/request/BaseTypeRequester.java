package com.garlalin.fetch.request;

import android.content.Context;

import com.garlalin.watchandengagesdk.DefaultManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * HTTP GET with the timeout WEService stores for the current connection type (1 wifi, 2 data)
 * and the user agent stored at initialization.
 */
public class BaseTypeRequester {

    /** Response codes that count as a timeout rather than an error. */
    public static final List<Integer> timeoutResponseCodes = Arrays.asList(408, 504);

    protected final Context context;
    protected int responseCode;

    public BaseTypeRequester(Context context) {
        this.context = context;
    }

    public HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int timeout = context.getSharedPreferences("com.garlalin.preference.request", Context.MODE_PRIVATE)
                .getInt(DefaultManager.ConnectionType == 1 ? "WifiBuffer" : "DataBuffer", DefaultManager.DataBuffer);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        String userAgent = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE).getString("userAgentFromContext", null);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    /**
     * Returns the body of a 200 response, or null for any other code (kept in responseCode).
     */
    public String get(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(connection.getInputStream(), body);
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    public int getResponseCode() {
        return responseCode;
    }
}
