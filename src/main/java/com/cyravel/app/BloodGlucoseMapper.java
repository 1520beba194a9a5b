/*
 * Converts one Health Connect blood glucose record into the shared record JSON used for syncing;
 * readLatest applies it to the newest record through the Function1 interface. The level is read in
 * mmol/L, and the record key is built from the measurement instant, so two records taken at the
 * same instant share a key.
 */
package com.cyravel.app;

import android.health.connect.datatypes.BloodGlucoseRecord;

import java.time.Instant;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class BloodGlucoseMapper extends Lambda<Object> implements Function1<Object, Object> {
    public static final BloodGlucoseMapper INSTANCE = new BloodGlucoseMapper(1);

    public BloodGlucoseMapper(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object o) {
        BloodGlucoseRecord bloodGlucoseRecord = (BloodGlucoseRecord) o;
        Intrinsics.checkNotNullParameter(bloodGlucoseRecord, "record");
        double inMillimolesPerLiter = bloodGlucoseRecord.getLevel().getInMillimolesPerLiter();
        Instant time = bloodGlucoseRecord.getTime();
        Intrinsics.checkNotNullExpressionValue(time, "getTime(...)");
        return HealthConnectPlatformBridge.toRecordJson("blood_glucose_mmol_l", inMillimolesPerLiter, time, "healthconnect:blood-glucose:" + bloodGlucoseRecord.getTime(), null);
    }
}
