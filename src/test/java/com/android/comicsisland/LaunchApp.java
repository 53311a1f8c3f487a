package com.android.comicsisland;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.activity.TabSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import comicsserver.ComicsServer;

import static org.robolectric.Shadows.shadowOf;

/** The README's run (mvn test -Prun): the server stand-in on the server_url port, then the launcher, printing its texts. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() throws InterruptedException {
        ComicsServer server = ComicsServer.start(8765);
        try {
            TabSelectActivity home = Robolectric.buildActivity(TabSelectActivity.class, new Intent()).setup().get();
            // One hundred rounds of running the looper and sleeping 30 ms give background replies
            // time to arrive and be handled.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(30);
            }
            System.out.println("== " + home.getClass().getSimpleName() + " shows:");
            print(home.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // A visible TextView with text is printed and not descended into; empty or hidden ones
        // print nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
