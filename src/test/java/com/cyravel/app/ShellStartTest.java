/*
 * Covers MainActivity's start-up and provides the helpers that ShellBridgesTest imports: webView,
 * advance and runUntil. Each test builds the activity with HostSide installed, lets the main
 * looper and background work run through runUntil or advance, and then checks the overlay, the
 * retry button, the loading text and the state of the WebView's shadow. A failed probe, a page
 * that never finishes loading, and a page outside the app each end in their own message.
 */
package com.cyravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import app.tauri.plugin.PluginManager;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** MainActivity's start-up: the workspace probe, the WebView set-up and reveal, retry, monitor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLoadedWebView.class, ShadowHealthConnectService.class})
public class ShellStartTest {
    // Compared exactly with the WebView's URL once the probe succeeds.
    static final String APP_URL = "https://portal.example/app/mobile?native_release=20260920r43&ubuzima_shell=tauri&ubuzima_device=phone";

    @Before
    public void host() {
        HostSide.install();
    }

    @Test
    public void probeSucceedsThenTheHardenedWebViewGetsItsBridgesAndIsRevealed() {
        // try-with-resources closes the controller even when an assertion fails.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            runUntil(() -> activity.overlayView.getVisibility() == View.GONE, 15000);
            WebView webView = webView(activity);
            assertEquals(APP_URL, webView.getUrl());
            ShadowLoadedWebView page = Shadow.extract(webView);
            // Each of the six bridges must be registered on the WebView under its name.
            for (String name : new String[]{"UbzNativeBiometricBridge", "UbzNativeVaultBridge", "UbzNativePermissionBridge",
                    "UbzNativeDataBridge", "UbzNativeUxBridge", "UbzNativeHealthBridge"}) {
                assertNotNull(name, page.getJavascriptInterface(name));
            }
            WebSettings settings = webView.getSettings();
            // File access, script-opened windows and mixed content must all stay off.
            assertFalse(settings.getAllowFileAccess());
            assertFalse(settings.getJavaScriptCanOpenWindowsAutomatically());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
            // The last script sent to the page must mention serviceWorker.
            assertTrue(page.getLastEvaluatedJavascript().contains("serviceWorker"));
            // Recreated, as after a rotation, the new activity registers its own result launchers.
            controller.recreate();
            // After recreate, PluginManager.activity must refer to the new instance, not the
            // destroyed one.
            assertSame(controller.get(), PluginManager.activity);
        }
    }

    @Test
    public void probeFailureShowsTheErrorAndTheRetryTapProbesAgain() {
        // Port 1 on the loopback address accepts no connection, so the probe fails.
        System.setProperty("cyravel.backend.url", "http://127.0.0.1:1");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            runUntil(() -> activity.retryButton.getVisibility() == View.VISIBLE, 15000);
            assertTrue(activity.loadingText.getText().toString().contains("temporarily unavailable"));
            // HostSide is installed again before the retry tap, so the retry's probe runs against
            // it.
            HostSide.install();
            activity.retryButton.performClick();
            // The tap's "Reconnecting" text gives way at once to the probe's own loading text.
            assertEquals("Loading your secure workspace…", activity.loadingText.getText().toString());
            assertEquals(View.GONE, activity.retryButton.getVisibility());
            runUntil(() -> activity.overlayView.getVisibility() == View.GONE, 15000);
        }
    }

    @Test
    public void aPageThatNeverFinishesLoadingEndsInTheLoadingError() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ShadowLoadedWebView page = Shadow.extract(webView(activity));
            // Progress is held at 40 to play a page that is still loading.
            page.setProgress(40);
            runUntil(() -> activity.retryButton.getVisibility() == View.VISIBLE, 15000);
            assertEquals("Sanaro+ could not finish loading. Try again without leaving the app.", activity.loadingText.getText().toString());
        }
    }

    @Test
    public void monitorRedirectsOtherPortalPagesAndHoldsTheShellOnABlankPage() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            runUntil(() -> activity.overlayView.getVisibility() == View.GONE, 15000);
            WebView webView = webView(activity);
            ShadowLoadedWebView page = Shadow.extract(webView);
            // A portal page outside the app path; 1.8 seconds later the monitor must have sent a
            // location.replace script carrying the release parameter.
            webView.loadUrl("https://portal.example/pricing");
            advance(1800);
            String redirect = page.getLastEvaluatedJavascript();
            assertTrue(redirect, redirect.startsWith("window.location.replace(") && redirect.contains("native_release=20260920r43"));
            assertEquals("Opening the approved Sanaro+ workspace…", activity.loadingText.getText().toString());
            // A blank page is not redirected; the shell shows the interrupted-connection error
            // with retry.
            webView.loadUrl("about:blank");
            advance(1800);
            assertEquals(View.VISIBLE, activity.retryButton.getVisibility());
            assertTrue(activity.loadingText.getText().toString().startsWith("Connection interrupted."));
        }
    }

    static WebView webView(MainActivity activity) {
        // Looks the WebView up from the window's decor view.
        return MainActivity.findWebView(activity.getWindow().getDecorView());
    }

    /** Moves the main looper's clock on, running what falls due. */
    static void advance(long millis) {
        // idleFor runs every main-looper task that falls due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work (the probe, the update check) finish while the clock moves on. */
    static void runUntil(BooleanSupplier done, long maxMillis) {
        // The deadline is in real nanoseconds, not looper time; for example, 15000 ms becomes
        // 15,000,000,000 ns.
        long end = System.nanoTime() + maxMillis * 1_000_000L;
        // The condition is checked first, so the helper returns at once if it already holds.
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("the shell did not get there in time");
            }
            // Each round moves the looper 100 ms and sleeps 20 ms of real time for background
            // threads; a 15 s budget allows at most about 750 rounds, or roughly 75 s of looper
            // time.
            advance(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
