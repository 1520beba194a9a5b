/*
 * Runs one of several MainActivity jobs, chosen by the integer task code. The jobs cover a resume
 * check for a stored login token, a Health Connect read, restarting the workspace load, WebView
 * setup, a reachability probe of the workspace page, and hiding the overlay. They share state
 * through activity fields: promptInFlight, lastPausedAt, overlayView and workspaceStarted. Task 5
 * does blocking network I/O, so it must not run on the main thread, and it posts its result back
 * through mainHandler. Task 1 also switches to the UI thread for its messages.
 */
package com.cyravel.app

import android.os.Build
import android.view.View

import java.net.HttpURLConnection
import java.net.URL

import kotlin.jvm.internal.Ref

import org.json.JSONArray

class MainActivityTaskRunnable(
    private val activity: MainActivity,
    private val task: Int,
) : Runnable {
    override fun run() {
        // Codes 3 and 4 do the same thing, and any code outside 0 to 6 hides the overlay.
        when (task) {
            // After a minute in the background, checks the page for a stored staff or customer token.
            0 -> if (!activity.promptInFlight) {
                val paused = activity.lastPausedAt
                // A lastPausedAt of 0 means no pause is recorded. If the app paused at 100000 ms,
                // the check runs once the clock reaches 160000 or later.
                if (paused > 0L && System.currentTimeMillis() - paused >= 60000L) {
                    val webView = MainActivity.findWebView(activity.window.decorView)
                    if (webView != null) {
                        val url = webView.url
                        if (MainActivity.isAppUrl(url) && !MainActivity.isBlankUrl(url)) {
                            // Clearing the pause time first means later runs fail the paused > 0
                            // test, so one pause gives at most one check.
                            activity.lastPausedAt = 0L
                            val onResult = `MainActivity$maybeRequireResumeBiometric$1`(activity, webView)
                            // The script returns true if the admin session, read from
                            // sessionStorage and then localStorage, parses to an object with any
                            // of the three token fields, or if a customer token key exists. Any
                            // error returns false. The result goes to JsResultCallback with code
                            // 0, together with onResult.
                            webView.evaluateJavascript("""
(function () {
  try {
    var adminRaw =
      sessionStorage.getItem("ubuzima_admin_session")
      || localStorage.getItem("ubuzima_admin_session")
      || "";
    var admin = null;
    try { admin = adminRaw ? JSON.parse(adminRaw) : null; }
    catch (_error) {}
    var staff =
      !!(
        admin
        && (
          admin.token
          || admin.access_token
          || admin.accessToken
        )
      );
    var customer =
      !!localStorage.getItem("ubz.customer.token");
    return staff || customer;
  } catch (_error) {
    return false;
  }
}())""".trimIndent(), JsResultCallback(0, onResult))
                        }
                    }
                }
            }
            1 ->
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    activity.runOnUiThread(
                        UiUpdateTask(activity, "unavailable", JSONArray(), "Health Connect requires Android 14 or later in this ExampleHealth build.", 2)
                    )
                } else if (HealthConnectPlatformBridge.getAvailability(activity) != "available") {
                    activity.runOnUiThread(
                        UiUpdateTask(activity, "unavailable", JSONArray(), "Health Connect is not available on this device.", 2)
                    )
                } else {
                    // copyOf passes requestPermissions a fresh array rather than the bridge's
                    // shared one.
                    val healthPermissions = HealthConnectPlatformBridge.readPermissions.copyOf()
                    if (!HealthConnectPlatformBridge.hasAllPermissions(activity)) {
                        // When any permission is missing, this run only asks for permissions and
                        // reads nothing.
                        activity.requestPermissions(healthPermissions, 6422)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        HealthConnectPlatformBridge.readSupportedData(activity, `MainActivity$readAndDispatchHealthConnect$1`(activity))
                    }
                }
            2 ->
                if (activity.overlayView?.visibility == View.VISIBLE && !activity.isFinishing && !activity.isDestroyed) {
                    activity.startWorkspaceLoad()
                }
            3 -> activity.configureWebView(0)
            4 -> activity.configureWebView(0)
            // Probes the workspace page and hands the reachability result to the main thread.
            5 -> {
                // A Ref holder lets the outcome set inside try or catch be passed to
                // NativeActionRunnable afterwards.
                val status = Ref.BooleanRef()
                try {
                    val connection = (URL(System.getProperty("cyravel.backend.url", "https://examplehealth.example") + "/app/mobile?native_release=20260920r43").openConnection() as HttpURLConnection).apply {
                        requestMethod = "GET"
                        connectTimeout = 7000
                        readTimeout = 7000
                        instanceFollowRedirects = true
                        useCaches = false
                        setRequestProperty("Accept", "text/html,application/xhtml+xml")
                        setRequestProperty("Cache-Control", "no-cache")
                        setRequestProperty("User-Agent", "ExampleHealth-Native/3.4.2")
                    }
                    val responseCode = connection.responseCode
                    // Redirects are followed, and any final 2xx or 3xx code counts as reachable:
                    // 302 gives true, while 404 or 500 gives false.
                    status.element = responseCode in 200..399
                    // For error codes, HttpURLConnection's inputStream throws, so the close is
                    // wrapped to keep such a failure from reaching the catch.
                    runCatching { connection.inputStream.close() }
                    connection.disconnect()
                } catch (e: Throwable) {
                    status.element = false
                } finally {
                    // workspaceStarted is cleared on every outcome, before the result is posted.
                    activity.workspaceStarted.set(false)
                }
                // Timeouts, malformed URLs and other failures reach here with status false.
                activity.mainHandler.post(NativeActionRunnable(activity, status, 0))
            }
            6 -> {
                activity.overlayView?.visibility = View.GONE
                // Alpha is reset to fully opaque so that the overlay is not left partly faded the
                // next time it is shown.
                activity.overlayView?.alpha = 1f
            }
            else -> activity.hideOverlay()
        }
    }

}
