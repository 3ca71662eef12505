/*
 * Sends device registration and unregistration to a server as form-encoded HTTP POSTs and records
 * the outcome through GCMRegistrar. register builds a parameter map with the push token, id, code,
 * barcode, OS release and device model, then calls post up to MAX_ATTEMPTS times with a
 * randomized, doubling sleep between failures, marking the device registered only after a post
 * succeeds. unregister posts once and clears the registered flag only on success. post turns any
 * non-200 status into an IOException, which both callers treat as failure. Both calls block on the
 * network, and register also blocks while sleeping.
 */
package com.pritetor.vcplmobile;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to communicate with the server.
 */
public final class ServerUtilities {

    /**
     * Total number of posts register tries, counting the first one.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base wait before the first retry; register adds a random 0 to 999 ms on top.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    /**
     * Register this account/device pair within the server.
     */
    static void register(final Context context, String id, final String regId, String code, String barcode) {
        Log.i("App GCM", "registering device (regId = " + regId + ")");
        String serverUrl = "https://api.example/mobile/v1/register/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", regId);
        params.put("id", id);
        params.put("code", code);
        params.put("barcode", barcode);
        params.put("version", Build.VERSION.RELEASE);
        params.put("device", Build.MODEL);

        // If random adds 500, the waits between the five attempts are 2500, 5000, 10000 and 20000
        // ms, which is four sleeps.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d("App GCM", "Attempt #" + i + " to register");
            try {
                post(serverUrl, params);
                GCMRegistrar.setRegisteredOnServer(context, true);
                return;
            } catch (IOException e) {
                // Retry on any error
                Log.e("App GCM", "Failed to register on attempt " + i + ":" + e);
                // After the last failure it stops without sleeping and returns normally, leaving
                // the registered flag unset; the caller sees no exception.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d("App GCM", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d("App GCM", "Thread interrupted: abort remaining retries!");
                    Thread.currentThread().interrupt();
                    return;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
     
    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregister(final Context context, final String regId) {
        Log.i("App GCM", "unregistering device (regId = " + regId + ")");
        String serverUrl = "https://api.example/mobile/v1/register//unregister";
        Map<String, String> params = new HashMap<String, String>();
        // Sends only the token, under the key regId rather than the "token" key that register
        // uses.
        params.put("regId", regId);
        try {
            post(serverUrl, params);
            GCMRegistrar.setRegisteredOnServer(context, false);
        } catch (IOException e) {
            // Failure to unregister on the server is ignored.
        }
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     *
     * @throws IOException propagated from POST.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed endpoint becomes an unchecked IllegalArgumentException, which register's
            // IOException retry loop does not catch.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        // HashMap order is unspecified, so the parameters can appear in any order. Each value is
        // URL-encoded as UTF-8, for example a model "Pixel 3" goes out as device=Pixel+3, while
        // keys are sent as they are.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            String value = param.getValue();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(value != null ? URLEncoder.encode(value, "UTF-8") : value);
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("App GCM", "Posting to " + url);
        // The byte length is fixed before connecting because fixed-length streaming mode needs the
        // exact body size up front.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any other status, including other 2xx codes, counts as failure.
            if (status != HttpURLConnection.HTTP_OK) {
              throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // disconnect runs whether the post succeeded or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
