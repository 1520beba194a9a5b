/*
 * Fetches the update manifest JSON, records the check time, and decides whether to show an update
 * prompt. When a prompt is due, UpdatePromptRunnable is posted to the main looper. Packages ending
 * in ".test" read a separate test manifest. The finally block clears
 * NativeUpdateManager.inProgress on every path, including early returns and failures.
 */
package com.cyravel.app

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

class UpdateCheckTask(
    private val activity: MainActivity,
    private val preferences: SharedPreferences,
    private val checkTimeMillis: Long,
) : Runnable {
    override fun run() {
        try {
            val endpoint = if (activity.packageName.endsWith(".test")) {
                "https://test.examplehealth.example/downloads/examplehealth-android-test-update.json"
            } else {
                System.getProperty("cyravel.backend.url", "https://examplehealth.example") + "/downloads/examplehealth-android-update.json"
            }
            val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 7000
                readTimeout = 7000
                useCaches = false
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("User-Agent", "ExampleHealth-Android/3.4.2")
            }
            // The connection is disconnected even when reading the body throws.
            val body = try {
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } finally {
                connection.disconnect()
            }

            // Missing keys fall back to defaults: enabled true, the current package id, and
            // version_code 0, which never passes the version gate.
            val document = JSONObject(body)
            val enabled = document.optBoolean("enabled", true)
            val applicationId = document.optString("application_id", activity.packageName)
            val latestVersionCode = document.optLong("version_code", 0L)
            val latestVersionName = document.optString("version_name", "")
            val rawDownloadUrl = document.optString("download_url", "")
            val message = document.optString("message", "A new ExampleHealth version is available.")
            val mandatory = document.optBoolean("mandatory", false)
            // The check time is saved once the manifest has parsed, before any gate runs, so a
            // check that finds no newer version still counts.
            preferences.edit().putLong("last_check_epoch_ms", checkTimeMillis).apply()

            // A prompt needs a newer version code: 2026092003 itself returns here, and 2026092004
            // continues.
            if (!enabled || applicationId != activity.packageName || latestVersionCode <= 2026092003L) {
                return
            }
            // Only https download links are offered, and an empty URL also stops here.
            if (!rawDownloadUrl.startsWith("https://")) return
            val lastPrompted = preferences.getLong("last_prompted_version", 0L)
            // An optional update already prompted for at this exact version code is not prompted
            // again, but mandatory updates always are.
            if (!mandatory && lastPrompted == latestVersionCode) return

            // The prompt is posted to the main looper because it touches the UI.
            Handler(Looper.getMainLooper()).post(
                UpdatePromptRunnable(activity, latestVersionName, message, mandatory, preferences, latestVersionCode, rawDownloadUrl)
            )
        } catch (e: Throwable) {
            // Failures end the check silently.
        } finally {
            NativeUpdateManager.inProgress.set(false)
        }
    }
}
