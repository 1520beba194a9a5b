package com.cyravel.app;

import android.health.connect.datatypes.WeightRecord;

import java.time.Instant;

final class WeightMapper extends x3.f_2 implements w3.l_2 {
    public static final WeightMapper INSTANCE = new WeightMapper(1);

    public WeightMapper(int arity) {
        super(arity);
    }

    @Override
    public final Object e(Object o) {
        WeightRecord weightRecord = (WeightRecord) o;
        x3.e.e("record", weightRecord);
        // Converts grams to kilograms; for example, 72500 g becomes 72.5.
        double inGrams = ((double) weightRecord.getWeight().getInGrams()) / 1000.0d;
        Instant time = weightRecord.getTime();
        x3.e.d("getTime(...)", time);
        // The key is built from the record time.
        return HealthConnectPlatformBridge.toRecordJson("weight_kg", inGrams, time, "healthconnect:weight:" + weightRecord.getTime(), null);
    }
}
