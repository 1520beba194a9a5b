package com.cyravel.app;

import android.health.connect.HealthConnectException;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.datatypes.Record;
import android.os.OutcomeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Receives one latest-record read and converts it with the given mapper.
 */
public final class HealthConnectPlatformBridge$readSupportedData$readLatest$1 implements OutcomeReceiver {
    public final x3.f_2 mapper;
    public final ArrayList reads;
    public final AtomicInteger pending;
    public final x3.f_2 done;
    public final AtomicBoolean failed;

    public HealthConnectPlatformBridge$readSupportedData$readLatest$1(w3.l_2 mapper, ArrayList reads, AtomicInteger pending,
            w3.q_2 done, AtomicBoolean failed) {
        this.mapper = (x3.f_2) mapper;
        this.reads = reads;
        this.pending = pending;
        this.done = (x3.f_2) done;
        this.failed = failed;
    }

    /**
     * The failure is flagged and the countdown still runs, so the other reads can still report.
     */
    public final void onError(Throwable error) {
        x3.e.e("error", (HealthConnectException) error);
        AtomicBoolean failed = this.failed;
        failed.set(true);
        HealthConnectPlatformBridge.readLatest$finishWhenAllDone(pending, reads, (w3.q_2) done, failed);
    }

    public final void onResult(Object o) {
        ReadRecordsResponse response = (ReadRecordsResponse) o;
        x3.e.e("result", response);
        List records = response.getRecords();
        x3.e.d("getRecords(...)", records);
        // The request asks for a single record, newest first, so index 0 is the latest. An empty
        // result adds nothing.
        Record record = (Record) (records.isEmpty() ? null : records.get(0));
        if (record != null) {
            x3.f_2 mapper = this.mapper;
            ArrayList reads = this.reads;
            JSONObject object = (JSONObject) ((w3.l_2) mapper).e(record);
            // A mapper can return null, for example heart rate with no samples, and then nothing
            // is added.
            if (object != null) {
                synchronized (reads) {
                    reads.add(object);
                }
            }
        }
        HealthConnectPlatformBridge.readLatest$finishWhenAllDone(pending, this.reads, (w3.q_2) done, failed);
    }
}
