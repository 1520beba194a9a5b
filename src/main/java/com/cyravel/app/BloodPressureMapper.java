package com.cyravel.app;

import android.health.connect.datatypes.BloodPressureRecord;

import java.time.Instant;

final class BloodPressureMapper extends x3.f_2 implements w3.l_2 {
    public static final BloodPressureMapper INSTANCE = new BloodPressureMapper(1);

    public BloodPressureMapper(int arity) {
        super(arity);
    }

    @Override
    public final Object e(Object o) {
        BloodPressureRecord bloodPressureRecord = (BloodPressureRecord) o;
        x3.e.e("record", bloodPressureRecord);
        double inMillimetersOfMercury = bloodPressureRecord.getSystolic().getInMillimetersOfMercury();
        double diastolicMillimetersOfMercury = bloodPressureRecord.getDiastolic().getInMillimetersOfMercury();
        Instant time = bloodPressureRecord.getTime();
        String recordKey = "healthconnect:blood-pressure:" + bloodPressureRecord.getTime();
        x3.e.b(time);
        // Systolic becomes the main value and diastolic the secondary one, both in mmHg. For
        // example, 120/80 gives numeric_value 120 and secondary_value 80.
        return HealthConnectPlatformBridge.toRecordJson("blood_pressure", inMillimetersOfMercury, time, recordKey, Double.valueOf(diastolicMillimetersOfMercury));
    }
}
