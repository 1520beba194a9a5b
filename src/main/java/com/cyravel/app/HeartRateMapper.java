/*
 * Maps a Health Connect heart rate record, which holds many samples, to one JSON record for its
 * newest sample. It scans the sample list once and keeps the sample with the latest time, then
 * builds the heart_rate_bpm JSON from that sample's rate and time. A record with no samples yields
 * null, which the read callback skips.
 */
package com.cyravel.app;

import android.health.connect.datatypes.HeartRateRecord;

import java.time.Instant;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class HeartRateMapper extends Lambda<Object> implements Function1<Object, Object> {
    public static final HeartRateMapper INSTANCE = new HeartRateMapper(1);

    public HeartRateMapper(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object o) {
        HeartRateRecord heartRateRecord = (HeartRateRecord) o;
        Object obj;
        Instant time;
        Intrinsics.checkNotNullParameter(heartRateRecord, "record");
        List<HeartRateRecord.HeartRateSample> samples = heartRateRecord.getSamples();
        Intrinsics.checkNotNullExpressionValue(samples, "getSamples(...)");
        HeartRateRecord.HeartRateSample heartRateSample = null;
        Iterator<HeartRateRecord.HeartRateSample> it = samples.iterator();
        if (it.hasNext()) {
            Object next = it.next();
            // A single sample is taken as it is. Otherwise a later sample replaces the current one
            // only when it is strictly newer, so on equal times the earlier list entry wins; for
            // example, times 10:00, 10:05 and 10:05 select the second sample.
            if (it.hasNext()) {
                time = ((HeartRateRecord.HeartRateSample) next).getTime();
                do {
                    Object candidate = it.next();
                    Instant candidateTime = ((HeartRateRecord.HeartRateSample) candidate).getTime();
                    if (time.compareTo(candidateTime) < 0) {
                        time = candidateTime;
                        next = candidate;
                    }
                } while (it.hasNext());
            }
            obj = next;
        } else {
            obj = null;
        }
        HeartRateRecord.HeartRateSample latestSample = (HeartRateRecord.HeartRateSample) obj;
        if (latestSample != null) {
            double beatsPerMinute = latestSample.getBeatsPerMinute();
            Instant latestTime = latestSample.getTime();
            Intrinsics.checkNotNullExpressionValue(latestTime, "getTime(...)");
            // The key uses the chosen sample's time, not the record's, so it changes whenever a
            // newer sample is present.
            return HealthConnectPlatformBridge.toRecordJson("heart_rate_bpm", (double) beatsPerMinute, latestTime, "healthconnect:heart-rate:" + latestSample.getTime(), null);
        }
        return heartRateSample;
    }
}
