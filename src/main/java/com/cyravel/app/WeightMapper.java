/*
 * Maps a Health Connect weight record to the weight_kg JSON record used for syncing, keyed by its
 * measurement time; readLatest applies it to the newest weight record.
 */
package com.cyravel.app;

import android.health.connect.datatypes.WeightRecord;

import java.time.Instant;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class WeightMapper extends Lambda<Object> implements Function1<Object, Object> {
    public static final WeightMapper INSTANCE = new WeightMapper(1);

    public WeightMapper(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object o) {
        WeightRecord weightRecord = (WeightRecord) o;
        Intrinsics.checkNotNullParameter(weightRecord, "record");
        // The mass is read in grams and divided by 1000 to give kilograms; for example, 72500 g
        // becomes 72.5.
        double inGrams = ((double) weightRecord.getWeight().getInGrams()) / 1000.0d;
        Instant time = weightRecord.getTime();
        Intrinsics.checkNotNullExpressionValue(time, "getTime(...)");
        return HealthConnectPlatformBridge.toRecordJson("weight_kg", inGrams, time, "healthconnect:weight:" + weightRecord.getTime(), null);
    }
}
