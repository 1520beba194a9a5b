/*
 * Converts one Health Connect blood pressure record into the shared record JSON, keyed by the
 * measurement instant; readLatest applies it to the newest blood pressure record through
 * Function1.
 */
package com.cyravel.app;

import android.health.connect.datatypes.BloodPressureRecord;

import java.time.Instant;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class BloodPressureMapper extends Lambda<Object> implements Function1<Object, Object> {
    public static final BloodPressureMapper INSTANCE = new BloodPressureMapper(1);

    public BloodPressureMapper(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object o) {
        BloodPressureRecord bloodPressureRecord = (BloodPressureRecord) o;
        Intrinsics.checkNotNullParameter(bloodPressureRecord, "record");
        double inMillimetersOfMercury = bloodPressureRecord.getSystolic().getInMillimetersOfMercury();
        double diastolicMillimetersOfMercury = bloodPressureRecord.getDiastolic().getInMillimetersOfMercury();
        Instant time = bloodPressureRecord.getTime();
        String recordKey = "healthconnect:blood-pressure:" + bloodPressureRecord.getTime();
        Intrinsics.checkNotNull(time);
        // Systolic becomes numeric_value and diastolic is sent as secondary_value. For example,
        // 120/80 mmHg yields numeric_value 120.0 and secondary_value 80.0.
        return HealthConnectPlatformBridge.toRecordJson("blood_pressure", inMillimetersOfMercury, time, recordKey, Double.valueOf(diastolicMillimetersOfMercury));
    }
}
