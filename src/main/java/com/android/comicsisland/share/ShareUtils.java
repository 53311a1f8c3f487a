/*
 * Builds a plain-text ACTION_SEND intent from a comic's name and shows it through the system
 * chooser, so the user picks the receiving app.
 */
package com.android.comicsisland.share;

import android.app.Activity;
import android.content.Intent;

import com.android.comicsisland.bean.BigBookBean;

public class ShareUtils {

    /** Offers the comic's name to the apps that take text. */
    public static void share(Activity activity, BigBookBean book) {
        // A null book starts nothing.
        if (book == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, book.bigbook_name);
        send.putExtra(Intent.EXTRA_TEXT, book.bigbook_name);
        // The name serves as subject, body and chooser title alike.
        activity.startActivity(Intent.createChooser(send, book.bigbook_name));
    }
}
