package com.cyravel.app;

import android.health.connect.datatypes.BloodGlucoseRecord;

import java.time.Instant;

final class BloodGlucoseMapper extends x3.f_2 implements w3.l_2 {
    public static final BloodGlucoseMapper INSTANCE = new BloodGlucoseMapper(1);

    public BloodGlucoseMapper(int arity) {
        super(arity);
    }

    @Override
    public final Object e(Object o) {
        BloodGlucoseRecord bloodGlucoseRecord = (BloodGlucoseRecord) o;
        x3.e.e("record", bloodGlucoseRecord);
        double inMillimolesPerLiter = bloodGlucoseRecord.getLevel().getInMillimolesPerLiter();
        Instant time = bloodGlucoseRecord.getTime();
        x3.e.d("getTime(...)", time);
        // The level is sent in mmol/L to match the metric code, and the key is built from the
        // record time.
        return HealthConnectPlatformBridge.toRecordJson("blood_glucose_mmol_l", inMillimolesPerLiter, time, "healthconnect:blood-glucose:" + bloodGlucoseRecord.getTime(), null);
    }
}
