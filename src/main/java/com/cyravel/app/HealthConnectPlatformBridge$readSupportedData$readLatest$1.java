/*
 * Handles one readRecords result for a single record type, one of the five reads readSupportedData
 * starts. It maps at most one record to JSON with the mapper it was given and adds that JSON to
 * the shared reads list. On success and on error it then reports completion through
 * readLatest$finishWhenAllDone, so the pending counter drops once per callback.
 */
package com.cyravel.app;

import android.health.connect.HealthConnectException;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.datatypes.Record;
import android.os.OutcomeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class HealthConnectPlatformBridge$readSupportedData$readLatest$1 implements OutcomeReceiver {
    public final Function1 mapper;
    public final ArrayList reads;
    public final AtomicInteger pending;
    public final Function3 done;
    public final AtomicBoolean failed;

    public HealthConnectPlatformBridge$readSupportedData$readLatest$1(Function1 mapper, ArrayList reads, AtomicInteger pending,
            Function3 done, AtomicBoolean failed) {
        this.mapper = mapper;
        this.reads = reads;
        this.pending = pending;
        this.done = done;
        this.failed = failed;
    }

    /**
     * Sets failed before reporting completion so the final status can tell a partial result from a
     * full one.
     */
    public final void onError(Throwable error) {
        Intrinsics.checkNotNullParameter((HealthConnectException) error, "error");
        AtomicBoolean failed = this.failed;
        failed.set(true);
        HealthConnectPlatformBridge.readLatest$finishWhenAllDone(pending, reads, done, failed);
    }

    public final void onResult(Object o) {
        ReadRecordsResponse response = (ReadRecordsResponse) o;
        Intrinsics.checkNotNullParameter(response, "result");
        List records = response.getRecords();
        Intrinsics.checkNotNullExpressionValue(records, "getRecords(...)");
        // Only the first returned record is used; an empty result leaves nothing to add.
        Record record = (Record) (records.isEmpty() ? null : records.get(0));
        if (record != null) {
            Function1 mapper = this.mapper;
            ArrayList reads = this.reads;
            JSONObject object = (JSONObject) mapper.invoke(record);
            // A mapper may return null, for example for a heart rate record with no samples, and
            // then nothing is added.
            if (object != null) {
                synchronized (reads) {
                    reads.add(object);
                }
            }
        }
        HealthConnectPlatformBridge.readLatest$finishWhenAllDone(pending, this.reads, done, failed);
    }
}
