/*
 * Shadows the platform's HealthConnectManager so getSystemService yields a working manager, with
 * install() publishing a "healthconnect" binder service and supplying the records. aggregate()
 * sums step counts whose start falls in the request's time range, and readRecords() filters by
 * record type and range, sorts by time and returns one page. Both answer through the caller's
 * executor, and both read the same static record list, which the resetter clears between tests.
 */
package com.cyravel.app;

import android.health.connect.AggregateRecordsRequest;
import android.health.connect.AggregateRecordsResponse;
import android.health.connect.AggregateResult;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.ReadRecordsRequest;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.datatypes.AggregationType;
import android.health.connect.datatypes.InstantRecord;
import android.health.connect.datatypes.IntervalRecord;
import android.health.connect.datatypes.Record;
import android.health.connect.datatypes.StepsRecord;
import android.os.OutcomeReceiver;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the Health Connect platform service (android.health.connect, Android 14+), which
 * Robolectric does not serve: install() publishes the "healthconnect" service so that
 * getSystemService(HealthConnectManager.class) returns the platform's own manager, and this shadow
 * answers that manager's two reads the app makes (aggregate, readRecords) from the records the run
 * supplies, as the service would: filtered by type and time range, ordered, paged. Only the steps
 * total is aggregated (the one aggregation the app asks for).
 */
@Implements(value = HealthConnectManager.class, minSdk = 34)
public class ShadowHealthConnectService {
    /**
     * Static so install() and the shadow instances share it; records stay in the order they were
     * supplied until a read sorts its own copy.
     */
    private static final List<Record> records = new ArrayList<>();

    /** Publishes the service and holds the records the run supplies. */
    static void install(Record... supplied) {
        // Each install replaces the previous records instead of adding to them.
        records.clear();
        records.addAll(List.of(supplied));
        ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService.class,
                ReflectionHelpers.createNullProxy(IHealthConnectService.class));
    }

    @Resetter
    public static void reset() {
        records.clear();
    }

    @Implementation
    protected <T> void aggregate(AggregateRecordsRequest<T> request, Executor executor,
            OutcomeReceiver<AggregateRecordsResponse<T>, HealthConnectException> callback) {
        // The cast accepts only an instant-based time range; any other filter type throws
        // ClassCastException.
        TimeInstantRangeFilter range = (TimeInstantRangeFilter) request.getTimeRangeFilter();
        Map<Integer, AggregateResult<?>> results = new HashMap<>();
        for (AggregationType<T> type : request.getAggregationTypes()) {
            // The first type other than the steps total sends one unsupported-operation error and
            // stops, so no result is delivered for the other types in the request.
            if (type != StepsRecord.STEPS_COUNT_TOTAL) {
                executor.execute(() -> callback.onError(new HealthConnectException(HealthConnectException.ERROR_UNSUPPORTED_OPERATION)));
                return;
            }
            long total = 0;
            boolean any = false;
            for (Record record : records) {
                if (record instanceof StepsRecord && within(time(record), range)) {
                    // With the sample records and a range covering the last hour, only the
                    // 4200-step record counts, so the total is 4200.
                    total += ((StepsRecord) record).getCount();
                    any = true;
                }
            }
            // A range with no step records yields no entry at all, rather than a total of zero.
            if (any) {
                results.put(type.getAggregationTypeIdentifier(), new AggregateResult<>(total));
            }
        }
        AggregateRecordsResponse<T> response = new AggregateRecordsResponse<>(results);
        executor.execute(() -> callback.onResult(response));
    }

    @Implementation
    protected <T extends Record> void readRecords(ReadRecordsRequest<T> request, Executor executor,
            OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException> callback) {
        ReadRecordsRequestUsingFilters<T> filters = (ReadRecordsRequestUsingFilters<T>) request;
        TimeInstantRangeFilter range = (TimeInstantRangeFilter) filters.getTimeRangeFilter();
        List<T> found = new ArrayList<>();
        for (Record record : records) {
            if (request.getRecordType().isInstance(record) && within(time(record), range)) {
                found.add(request.getRecordType().cast(record));
            }
        }
        Comparator<T> byTime = Comparator.comparing(ShadowHealthConnectService::time);
        found.sort(filters.isAscending() ? byTime : byTime.reversed());
        // Only the first pageSize records are returned; -1 is given as the page token however many
        // records were cut off.
        List<T> page = new ArrayList<>(found.subList(0, Math.min(found.size(), filters.getPageSize())));
        ReadRecordsResponse<T> response = new ReadRecordsResponse<>(page, -1L);
        executor.execute(() -> callback.onResult(response));
    }

    private static Instant time(Record record) {
        // Instant records are placed by their time and interval records by their start; a record
        // of neither kind makes the cast throw.
        return record instanceof InstantRecord ? ((InstantRecord) record).getTime() : ((IntervalRecord) record).getStartTime();
    }

    private static boolean within(Instant time, TimeInstantRangeFilter range) {
        // The range is half-open: a record at exactly the start time counts, and one at exactly
        // the end time does not.
        return !time.isBefore(range.getStartTime()) && time.isBefore(range.getEndTime());
    }
}
