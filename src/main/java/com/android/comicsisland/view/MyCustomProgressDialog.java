/*
 * Provides the app's loading dialog, a plain ProgressDialog subclass built through a static
 * factory.
 */
package com.android.comicsisland.view;

import android.app.ProgressDialog;
import android.content.Context;

/** The app's loading dialog. */
public class MyCustomProgressDialog extends ProgressDialog {

    public MyCustomProgressDialog(Context context) {
        super(context);
    }

    public static MyCustomProgressDialog createDialog(Context context) {
        return new MyCustomProgressDialog(context);
    }
}
