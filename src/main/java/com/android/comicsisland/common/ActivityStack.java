/*
 * Static registry of live activities: screens add and remove themselves, and other code asks
 * whether one of a given class is open.
 */
package com.android.comicsisland.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open screens. */
public class ActivityStack {

    /**
     * Each added activity stays referenced here until remove is called with it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static boolean contains(Class<?> type) {
        for (Activity activity : activities) {
            // isInstance also matches subclasses of the given type.
            if (type.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }
}
