/*
 * Turns a load-problem description into named key/value pairs with kind "log" and hands them to
 * NetworkUtils.report. Each argument becomes one pair, in the order given.
 */
package com.android.comicsisland.common;

import android.content.Context;

import com.android.comicsisland.utils.NetworkUtils;

/** Reports load problems to the server. */
public class EventLogUtils {

    public static void report(Context context, String title, String detail, String event, String bookId, String partId,
                              String sourceName, String page) {
        NetworkUtils.report("kind", "log", "title", title, "detail", detail, "event", event, "bookid", bookId,
                "partid", partId, "sourcename", sourceName, "page", page);
    }
}
