/*
 * Self-rescheduling watchdog, first posted by onCreate, that inspects the activity's WebView URL
 * every 1800 ms and picks one action. Blank or error pages get the error overlay, and test-host or
 * non-app portal URLs are redirected to the workspace. On an app URL, it restores the session if
 * the page is ready and the overlay is visible, and otherwise re-runs configureWebView(1).
 */
package com.cyravel.app;

import android.view.View;
import android.webkit.WebView;

import kotlin.text.StringsKt;

/** Periodically checks the WebView and steers it back to an approved page. */
public final class MainActivity$monitorWebRuntime$1 implements Runnable {
    public final MainActivity activity;

    public MainActivity$monitorWebRuntime$1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Returning before postDelayed is what ends the loop once the activity is finishing or
        // destroyed.
        if (this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }
        View decorView = this.activity.getWindow().getDecorView();
        WebView webView = MainActivity.findWebView(decorView);
        String url = webView != null ? webView.getUrl() : null;
        if (webView != null && MainActivity.isBlankUrl(url)) {
            // An error or blank document is showing; keep the loading shell visible with a message.
            this.activity.showError("Connection interrupted. Sanaro+ will stay here until the secure workspace is available.");
        } else if (webView != null && url != null
            && (MainActivity.isTestHostUrl(url) || (StringsKt.startsWith(url, "https://portal.example", false) && !MainActivity.isAppUrl(url)))) {
            this.activity.navigateToWorkspace(webView);
        } else if (webView != null && MainActivity.isAppUrl(url)) {
            if (MainActivity.isPageReady(webView)) {
                View existing = this.activity.overlayView;
                // restoreSession only runs while the overlay is visible, so a page that has
                // already been revealed is not re-evaluated on every tick.
                if (existing != null && existing.getVisibility() == View.VISIBLE) {
                    this.activity.restoreSession(webView);
                }
            } else {
                this.activity.configureWebView(1);
            }
        }
        this.activity.mainHandler.postDelayed(this, 1800L);
    }
}
