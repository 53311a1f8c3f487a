/*
 * Opens the stored URL in whichever app handles ACTION_VIEW when the view it is set on is clicked,
 * using that view's context to start it.
 */
package com.android.comicsisland.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens its link outside the app. */
public class ExternalLinkClickListener implements View.OnClickListener {

    /**
     * Parsed only at click time, so a malformed value surfaces when the user taps, not when the
     * listener is built.
     */
    private final String url;

    public ExternalLinkClickListener(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
