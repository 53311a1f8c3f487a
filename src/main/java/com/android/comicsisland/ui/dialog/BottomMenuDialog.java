/*
 * Wraps a caller-supplied view in an untitled dialog that is shown full width and as tall as its
 * content, at a chosen screen edge. The constructor is private, so create is the only way to get
 * one, and show(int) is the call that sets its placement.
 */
package com.android.comicsisland.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** A dialog that shows a view at the bottom of the screen. */
public class BottomMenuDialog extends Dialog {

    public static final int FROM_BOTTOM = Gravity.BOTTOM;

    private BottomMenuDialog(Context context) {
        super(context);
    }

    public static BottomMenuDialog create(Context context, View content) {
        BottomMenuDialog dialog = new BottomMenuDialog(context);
        // The window feature must be requested before content is set, which is why this comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        return dialog;
    }

    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Gravity and a full-width, wrap-height layout are applied to the window just before showing;
     * calling plain show() skips both and keeps the default centred size.
     */
    public void show(int gravity) {
        getWindow().setGravity(gravity);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }
}
