/*
 * Reads a small set of recent measurements from Android Health Connect and reports them as a JSON
 * array through a three-argument callback taking a status, the records and a message.
 * readSupportedData checks that the service exists and that all five read permissions are granted.
 * It then starts five asynchronous requests on the main executor: today's step total, plus the
 * newest heart rate, weight, blood pressure and blood glucose record from the last 30 days. Each
 * callback adds to one shared list and decrements one shared counter, and the call that brings the
 * counter to zero builds the array and invokes the callback.
 */
package com.cyravel.app;

import android.app.Activity;
import android.health.connect.AggregateRecordsRequest;
import android.health.connect.HealthConnectManager;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.TimeRangeFilter;
import android.health.connect.datatypes.BloodGlucoseRecord;
import android.health.connect.datatypes.BloodPressureRecord;
import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.WeightRecord;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HealthConnectPlatformBridge {

    /**
     * hasAllPermissions loops a fixed five times, so this array must hold at least five entries,
     * and a sixth would not be checked unless the loop bound changes.
     */
    public static final String[] readPermissions = {"android.permission.health.READ_STEPS", "android.permission.health.READ_HEART_RATE", "android.permission.health.READ_WEIGHT", "android.permission.health.READ_BLOOD_PRESSURE", "android.permission.health.READ_BLOOD_GLUCOSE"};

    public static String getAvailability(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Only checks that the system service can be obtained; permissions are not considered
        // here.
        return activity.getSystemService(HealthConnectManager.class) != null ? "available" : "unavailable";
    }

    public static boolean hasAllPermissions(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        for (int i = 0; i < 5; i++) {
            // 0 is PERMISSION_GRANTED. The first permission that is not granted ends the check
            // with false.
            if (activity.checkSelfPermission(readPermissions[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds metric_code, numeric_value, measured_at (ISO-8601 text from Instant.toString) and
     * external_record_key, and adds secondary_value only when one is given, such as the diastolic
     * blood pressure.
     */
    public static JSONObject toRecordJson(String metricCode, double value, Instant instant, String recordKey, Double secondaryValue) {
        try {
            JSONObject json = new JSONObject().put("metric_code", metricCode).put("numeric_value", value).put("measured_at", instant.toString()).put("external_record_key", recordKey);
            if (secondaryValue != null) {
                double doubleValue = secondaryValue.doubleValue();
                json.put("secondary_value", doubleValue);
            }
            Intrinsics.checkNotNullExpressionValue(json, "also(...)");
            return json;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void readSupportedData(Activity activity, Function3 done) {
        HealthConnectManager healthConnectManager = activity.getSystemService(HealthConnectManager.class);
        // Both early exits report through done at once with an empty array and a status of
        // unavailable or denied, and start no reads.
        if (healthConnectManager == null) {
            done.invoke("unavailable", new JSONArray(), "Health Connect is not available on this device.");
            return;
        }
        if (!hasAllPermissions(activity)) {
            done.invoke("denied", new JSONArray(), "Health Connect permission is incomplete.");
            return;
        }
        ArrayList reads = new ArrayList();
        // Five is one aggregate request plus four readLatest calls. If a request is added or
        // removed without changing this count, the report either fires too early or never fires.
        AtomicInteger pending = new AtomicInteger(5);
        AtomicBoolean failed = new AtomicBoolean(false);
        Executor mainExecutor = activity.getMainExecutor();
        // now is captured once so every filter ends at the same instant, and the steps record uses
        // it as its measurement time.
        Instant now = Instant.now();
        // 2592000 seconds is 30 days, the look-back window for the latest-record reads.
        Instant monthAgo = now.minusSeconds(2592000L);
        // The day starts at local midnight in the device's default zone, so the step total covers
        // midnight until now.
        Instant startOfDay = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant();
        TimeInstantRangeFilter todayFilter = new TimeInstantRangeFilter.Builder().setStartTime(startOfDay).setEndTime(now).build();
        Intrinsics.checkNotNullExpressionValue(todayFilter, "build(...)");
        HealthConnectPlatformBridge$readSupportedData$1 stepsCallback = new HealthConnectPlatformBridge$readSupportedData$1(reads, now, pending, done, failed);
        AggregateRecordsRequest<Long> stepsRequest = new AggregateRecordsRequest.Builder<Long>(todayFilter).addAggregationType(StepsRecord.STEPS_COUNT_TOTAL).build();
        healthConnectManager.aggregate(stepsRequest, mainExecutor, stepsCallback);
        TimeInstantRangeFilter recentFilter = new TimeInstantRangeFilter.Builder().setStartTime(monthAgo).setEndTime(now).build();
        Intrinsics.checkNotNullExpressionValue(recentFilter, "build(...)");
        HeartRateMapper heartRateMapper = HeartRateMapper.INSTANCE;
        readLatest(recentFilter, healthConnectManager, mainExecutor, reads, pending, done, failed, HeartRateRecord.class, heartRateMapper);
        readLatest(recentFilter, healthConnectManager, mainExecutor, reads, pending, done, failed, WeightRecord.class, WeightMapper.INSTANCE);
        readLatest(recentFilter, healthConnectManager, mainExecutor, reads, pending, done, failed, BloodPressureRecord.class, BloodPressureMapper.INSTANCE);
        readLatest(recentFilter, healthConnectManager, mainExecutor, reads, pending, done, failed, BloodGlucoseRecord.class, BloodGlucoseMapper.INSTANCE);
    }

    public static final void readLatest(TimeInstantRangeFilter timeInstantRangeFilter, HealthConnectManager healthConnectManager, Executor executor, ArrayList reads, AtomicInteger pending, Function3 done, AtomicBoolean failed, Class cls, Function1 mapper) {
        // Every record type gets the same 30-day filter. The request is built through
        // HealthConnectApiCalls, and its result goes to a readLatest$1 callback that keeps only
        // the first record returned.
        ReadRecordsRequestUsingFilters.Builder timeRangeFilter = HealthConnectApiCalls.builderFor(cls).setTimeRangeFilter((TimeRangeFilter) timeInstantRangeFilter);
        ReadRecordsRequestUsingFilters request = HealthConnectApiCalls.limitToOne(HealthConnectApiCalls.descending(timeRangeFilter)).build();
        Intrinsics.checkNotNullExpressionValue(request, "build(...)");
        healthConnectManager.readRecords(request, executor, new HealthConnectPlatformBridge$readSupportedData$readLatest$1(mapper, reads, pending, done, failed));
    }

    public static final void readLatest$finishWhenAllDone(AtomicInteger pending, ArrayList $reads, Function3 $done, AtomicBoolean $failed) {
        // Reports only once the last of the five reads has finished
        if (pending.decrementAndGet() != 0) {
            return;
        }
        // Copies the shared list into a JSONArray once the last callback has arrived.
        JSONArray jSONArray = new JSONArray();
        Iterator<JSONObject> it = $reads.iterator();
        while (it.hasNext()) {
            jSONArray.put(it.next());
        }
        // The status is error only when a read failed and nothing was collected. A failure with
        // two records gives ok and the partial-sync message; a failure with none gives error and
        // the no-records message. No failure and no records gives ok with the same no-records
        // message, and no failure with records gives ok and the ready message.
        String status = $failed.get() && jSONArray.length() == 0 ? "error" : "ok";
        $done.invoke(status, jSONArray, $failed.get() && jSONArray.length() > 0 ? "Some permitted Health Connect data could not be read; available records were synchronized." : jSONArray.length() == 0 ? "No supported Health Connect records were found." : "Health Connect data is ready to synchronize.");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
