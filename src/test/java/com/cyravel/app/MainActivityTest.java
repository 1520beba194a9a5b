/*
 * Starts MainActivity under Robolectric against the replacement backend and checks the loading
 * overlay: resumed lifecycle, the logo's drawable resource, a hidden retry button with its
 * resource text, a progress message and a visible overlay.
 */
package com.cyravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.lifecycle.Lifecycle;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void host() {
        // install() is idempotent, so running it before every test starts the backend only once
        // per JVM.
        HostSide.install();
    }

    @Test
    public void startsAndShowsTheLoadingOverlay() {
        // try-with-resources closes the controller, destroying the activity even when an assertion
        // fails.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
            List<android.view.View> views = new ArrayList<>();
            HostSide.collectViews(activity.overlayView, views);
            ImageView logo = (ImageView) first(views, ImageView.class);
            // Checks the resource id the logo's drawable was created from, not what it looks like.
            assertEquals(0x7f0800fd, shadowOf(logo.getDrawable()).getCreatedFromResId());
            Button retry = (Button) first(views, Button.class);
            assertEquals(activity.getString(0x7f1000c1), retry.getText().toString());
            assertEquals(android.view.View.GONE, retry.getVisibility());
            TextView message = null;
            // Keeps the last non-button TextView in pre-order; if there were none, message would
            // stay null and the assertion below would throw.
            for (android.view.View view : views) {
                if (view instanceof TextView && !(view instanceof Button)) {
                    message = (TextView) view;
                }
            }
            // The pinned first text is replaced at once by the workspace load's own progress text.
            assertTrue(message.getText().toString().endsWith("workspace…"));
            assertEquals(android.view.View.VISIBLE, activity.overlayView.getVisibility());
        }
    }

    /**
     * Returns the first view of that type in pre-order, or fails the test.
     */
    private static android.view.View first(List<android.view.View> views, Class<?> type) {
        for (android.view.View view : views) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the overlay");
    }
}
