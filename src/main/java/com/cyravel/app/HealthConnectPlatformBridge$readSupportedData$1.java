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

/**
 * Receives the steps aggregate. Both outcomes count down the shared pending counter, so done still
 * fires.
 */
public final class HealthConnectPlatformBridge$readSupportedData$1 implements OutcomeReceiver {
    public final ArrayList reads;
    public final Instant now;
    public final AtomicInteger pending;
    public final x3.f_2 done;
    public final AtomicBoolean failed;

    public HealthConnectPlatformBridge$readSupportedData$1(ArrayList reads, Instant now, AtomicInteger pending, w3.q_2 done,
            AtomicBoolean failed) {
        this.reads = reads;
        this.now = now;
        this.pending = pending;
        this.done = (x3.f_2) done;
        this.failed = failed;
    }

    /**
     * The failure is recorded, not rethrown. The final report then depends on what the other reads
     * collected.
     */
    public final void onError(Throwable error) {
        x3.e.e("error", (HealthConnectException) error);
        AtomicBoolean failed = this.failed;
        failed.set(true);
        HealthConnectPlatformBridge.readLatest$finishWhenAllDone(pending, reads, (w3.q_2) done, failed);
    }

    public final void onResult(Object o) {
        AggregateRecordsResponse response = (AggregateRecordsResponse) o;
        x3.e.e("result", response);
        AggregationType<Long> type = StepsRecord.STEPS_COUNT_TOTAL;
        Long steps = (Long) HealthConnectApiCalls.aggregatedSteps(response);
        // A missing aggregate adds no steps entry rather than a zero count.
        if (steps != null) {
            ArrayList reads = this.reads;
            Instant now = this.now;
            synchronized (reads) {
                // The key carries only today's date, so every sync on the same day produces the
                // same steps key.
                reads.add(HealthConnectPlatformBridge.toRecordJson("steps", steps.longValue(), now, "healthconnect:steps:" + LocalDate.now(),
                        null));
            }
        }
        HealthConnectPlatformBridge.readLatest$finishWhenAllDone(pending, this.reads, (w3.q_2) done, failed);
    }
}
