package com.android.comicsisland;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.comicsisland.utils.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import comicsserver.ComicsServer;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the server stand-in on a free loopback port, screens opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ComicsServer server;
    /**
     * Every controller from open, kept for pause and teardown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() {
        // Port 0 lets the system choose a free port.
        server = ComicsServer.start(0);
        AppConfig.serverUrl = server.baseUrl();
    }

    @After
    public void stopAll() throws Exception {
        // Each screen is paused, stopped and destroyed; one that fails is skipped, so the rest are
        // still closed.
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // The image loader is destroyed so the next test can configure it again.
        ImageLoader.getInstance().destroy();
        // The default EventBus is cleared by reflection, so subscribers from this test cannot
        // receive the next test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server.stop();
    }

    /** Opens a screen from an Intent, as the system would. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the screen through create, start and resume, as a launch would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Pauses a screen opened here, as leaving it does. */
    protected void pause(Activity activity) {
        for (ActivityController<?> controller : opened) {
            // Matched by identity, so only the exact instance is paused.
            if (controller.get() == activity) {
                controller.pause();
            }
        }
    }

    /** Opens the screen that the given one asked for last. */
    protected <T extends Activity> T openNext(Activity from, Class<T> type) {
        // Reading the next started intent consumes it, so a second call sees the one after.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent fails before getComponent is reached.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return open(type, next);
    }

    /** Runs the main looper until the condition holds (replies and images arrive on other threads). */
    protected void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 10 s and fails when the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached in 10 s");
    }
}
