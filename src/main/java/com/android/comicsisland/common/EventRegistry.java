/*
 * Singleton used after a sign-in to make a book detail screen reload its pages and the signed-in
 * user's account.
 */
package com.android.comicsisland.common;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.utils.AppConfig;

/** What a screen refreshes after a sign-in. */
public class EventRegistry {

    private static final EventRegistry instance = new EventRegistry();

    public static EventRegistry getInstance() {
        return instance;
    }

    /** The detail reloads its pages (chapters bought by the user) and the user's account. */
    public void refresh(BookDetailActivity activity) {
        // Without loaded book data there are no pages to rebuild, so only the account request
        // runs.
        if (activity.bigBook != null) {
            activity.refreshFragments(activity.bigBook, false);
        }
        activity.requestUserAccount(AppConfig.user.uid);
    }
}
