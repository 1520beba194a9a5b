/*
 * Receives the result of today's step-count aggregation started by readSupportedData. Both the
 * success path and the error path end with one call to readLatest$finishWhenAllDone, which
 * decrements the pending counter shared with the four record reads; whichever of the five finishes
 * last builds the final report. The reads list, the pending counter, the failed flag and the done
 * callback are all shared with those readers.
 */
package com.cyravel.app;

import android.health.connect.AggregateRecordsResponse;
import android.health.connect.HealthConnectException;
import android.health.connect.datatypes.AggregationType;
import android.health.connect.datatypes.StepsRecord;
import android.os.OutcomeReceiver;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class HealthConnectPlatformBridge$readSupportedData$1 implements OutcomeReceiver {
    public final ArrayList reads;
    public final Instant now;
    public final AtomicInteger pending;
    public final Function3 done;
    public final AtomicBoolean failed;

    public HealthConnectPlatformBridge$readSupportedData$1(ArrayList reads, Instant now, AtomicInteger pending, Function3 done,
            AtomicBoolean failed) {
        this.reads = reads;
        this.now = now;
        this.pending = pending;
        this.done = done;
        this.failed = failed;
    }

    /**
     * A failure only raises the shared failed flag. Records already collected by the other reads
     * are still reported.
     */
    public final void onError(Throwable error) {
        Intrinsics.checkNotNullParameter((HealthConnectException) error, "error");
        AtomicBoolean failed = this.failed;
        failed.set(true);
        HealthConnectPlatformBridge.readLatest$finishWhenAllDone(pending, reads, done, failed);
    }

    public final void onResult(Object o) {
        AggregateRecordsResponse response = (AggregateRecordsResponse) o;
        Intrinsics.checkNotNullParameter(response, "result");
        AggregationType<Long> type = StepsRecord.STEPS_COUNT_TOTAL;
        Long steps = (Long) HealthConnectApiCalls.aggregatedSteps(response);
        // A null total means the response held no step value, so nothing is added, but completion
        // is still reported below.
        if (steps != null) {
            ArrayList reads = this.reads;
            Instant now = this.now;
            // Locks reads because the other callbacks append to the same list. The key uses the
            // local date, so every sync on one day produces the same steps key, and the now
            // captured in readSupportedData serves as the measurement time.
            synchronized (reads) {
                reads.add(HealthConnectPlatformBridge.toRecordJson("steps", steps.longValue(), now, "healthconnect:steps:" + LocalDate.now(),
                        null));
            }
        }
        HealthConnectPlatformBridge.readLatest$finishWhenAllDone(pending, this.reads, done, failed);
    }
}
