/*
 * Sends server requests over HttpURLConnection, either blocking (send) or on a new thread whose
 * reply is posted back to the main thread (sendAsync). The report methods build URL-encoded
 * key/value parameters with ApiRequests.params and post them to the report API without waiting for
 * a reply. Failures never throw: they end as a null reply.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/** Requests to the server, reports and network information. */
public class NetworkUtils {

    /**
     * Receives the reply text, or null when none came, always on the main thread.
     */
    public interface Callback {
        void onReply(String reply);
    }

    /** Sends the encoded parameter (as the body of a POST, or as the query of a GET); null when no reply came. */
    public static String send(String url, String param, boolean post) {
        HttpURLConnection connection = null;
        try {
            // For GET the parameter is appended as the query string, so it must already be
            // URL-encoded.
            connection = (HttpURLConnection) new URL(post ? url : url + "?" + param).openConnection();
            // Connecting may take up to 10 s and reading up to 20 s before an IOException ends the
            // request with null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStream out = connection.getOutputStream();
                out.write(param.getBytes("utf-8"));
                out.close();
            }
            // Any status other than 200 gives null, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new String(readAll(connection.getInputStream()), "utf-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path, including early returns and errors, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // The stream is closed here, so callers must not reuse it.
        in.close();
        return out.toByteArray();
    }

    /** Sends on a background thread and hands the reply (or null) to the callback on the main thread. */
    public static void sendAsync(final String url, final String param, final boolean post, final Callback callback) {
        // Bound to the main looper up front, so replies reach the main thread whichever thread
        // called this.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String reply = send(url, param, post);
                // With no callback the reply is dropped; the request is still sent.
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onReply(reply);
                        }
                    });
                }
            }
        }).start();
    }

    public static void report(String... keyValues) {
        // Always a POST with a null callback, so the result is never seen.
        sendAsync(AppConfig.serverUrl + AppConfig.reportApi, ApiRequests.params(keyValues), true, null);
    }

    public static String newEventId() {
        return UUID.randomUUID().toString();
    }

    public static void reportEvent(Context context, String type, String posId, String bookId, String bookName,
                                   String keyWord, String funType, String eventId) {
        // The user id is read at call time and is empty when nobody is signed in.
        report("kind", "event", "type", type, "posid", posId, "bookid", bookId, "bookname", bookName,
                "keyword", keyWord, "funtype", funType, "eventid", eventId, "userid", AppConfig.user.uid);
    }

    public static void reportAction(Context context, String type, String posId, String bookId) {
        report("kind", "action", "type", type, "posid", posId, "bookid", bookId, "userid", AppConfig.user.uid);
    }

    public static void reportFlagAction(Context context, String type, String posId, String bookId, String flag) {
        report("kind", "flag", "type", type, "posid", posId, "bookid", bookId, "flag", flag, "userid", AppConfig.user.uid);
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Without an active network this returns "none"; otherwise it returns the platform's type
        // name for the network.
        return info == null ? "none" : info.getTypeName();
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Shared with CommonUtils; null when there is no connectivity service or no active
        // network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
