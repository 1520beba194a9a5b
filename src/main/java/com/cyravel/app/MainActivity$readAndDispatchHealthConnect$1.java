package com.cyravel.app;

import android.app.Activity;

import org.json.JSONArray;

/**
 * Hands the Health Connect read result back to the page on the UI thread.
 */
final class MainActivity$readAndDispatchHealthConnect$1 extends x3.f_2 implements w3.q_2 {
    public final MainActivity activity;

    public MainActivity$readAndDispatchHealthConnect$1(MainActivity activity) {
        super(3);
        this.activity = activity;
    }

    @Override
    public final Object b(String status, JSONArray records, String message) {
        int i = MainActivity.INITIAL_STATE;
        Activity host = this.activity;
        // runOnUiThread delivers status, records and message to the page on the UI thread,
        // whichever thread readRecords calls back on.
        host.runOnUiThread(new NativeUiTask(host, status, records, message, 2));
        return n3.f_2.c;
    }
}
