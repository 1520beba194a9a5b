package com.cyravel.app;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.ThreadPoolExecutor;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests of NativeStage6Activity share: start it against the replacement backend, take
 * steps as a person does (HostSide.perform), let the activity's own background work finish, and
 * read the screen.
 */
abstract class NativeScreens {
    ActivityController<NativeStage6Activity> controller;
    NativeStage6Activity activity;

    @Before
    public void host() {
        HostSide.install();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.close();
        }
    }

    void start() {
        controller = Robolectric.buildActivity(NativeStage6Activity.class).setup();
        activity = controller.get();
        settle();
    }

    void steps(String... steps) {
        for (String step : steps) {
            HostSide.perform(activity, step);
            settle();
        }
    }

    /** Runs the main looper until the executor's work and what it posted back are done. */
    void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) activity.executor;
        long end = System.currentTimeMillis() + 8000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            quiet = pool.getTaskCount() == pool.getCompletedTaskCount() ? quiet + 1 : 0;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    String screen() {
        return String.join("\n", HostSide.texts(HostSide.root(activity)));
    }

    void assertShows(String... texts) {
        String screen = screen();
        for (String text : texts) {
            assertTrue("screen lacks \"" + text + "\":\n" + screen, screen.contains(text));
        }
    }
}
