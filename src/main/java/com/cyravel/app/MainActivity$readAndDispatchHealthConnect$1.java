/*
 * Three-argument callback given to HealthConnectPlatformBridge.readSupportedData by
 * onRequestPermissionsResult. It posts the status, records and message to the UI thread as
 * UiUpdateTask(…, 2), the same form the activity uses for its own unavailable and denied Health
 * Connect results.
 */
package com.cyravel.app;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import org.json.JSONArray;

/**
 * Hands the Health Connect read result back to the page on the UI thread.
 */
final class MainActivity$readAndDispatchHealthConnect$1 extends Lambda<Object> implements Function3<Object, Object, Object, Object> {
    public final MainActivity activity;

    public MainActivity$readAndDispatchHealthConnect$1(MainActivity activity) {
        super(3);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object status, Object records, Object message) {
        Activity host = this.activity;
        host.runOnUiThread(new UiUpdateTask(host, status, records, message, 2));
        return Unit.INSTANCE;
    }
}
