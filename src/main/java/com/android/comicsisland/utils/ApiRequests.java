/*
 * Builds server requests: key/value pairs become one URL-encoded JSON string, and each request
 * method joins AppConfig.serverUrl with an API path and hands both, plus the POST flag and a
 * request code, to BaseActivity.postRequest. serverUrl must be set first, since it is read at call
 * time.
 */
package com.android.comicsisland.utils;

import com.android.comicsisland.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Server requests; the replies come back through BaseActivity.onResponse. */
public class ApiRequests {

    /** The request parameter: the JSON object of the given key/value pairs, URL-encoded. */
    public static String params(String... keyValues) {
        // Pairs are taken two at a time; an unpaired trailing key is dropped, and a repeated key
        // keeps its last value. Example: ("bookid","1") gives {"bookid":"1"}, encoded as
        // %7B%22bookid%22%3A%221%22%7D.
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
            return URLEncoder.encode(json.toString(), "utf-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            // UTF-8 is always supported and keys are non-null here, so reaching this is treated as
            // a program error, not a request failure.
            throw new IllegalStateException(e);
        }
    }

    public static void requestConfig(BaseActivity activity, boolean post, int requestCode) {
        // No arguments encodes an empty JSON object.
        activity.postRequest(AppConfig.serverUrl + AppConfig.configApi, params(), post, requestCode);
    }

    public static void requestBookDetail(BaseActivity activity, String bookId, String sourceType, String sourceId,
                                         String sourceKey, String uid, boolean post, int requestCode) {
        activity.postRequest(AppConfig.serverUrl + AppConfig.detailApi, params("bookid", bookId, "sourcetype", sourceType,
                "sourceid", sourceId, "sourcekey", sourceKey, "userid", uid), post, requestCode);
    }
}
