/*
 * Static wrappers around Android Health Connect calls. Three of them create or adjust a records
 * read request and return the builder so calls can chain. The fourth pulls the total step count
 * out of an aggregate response.
 */
package com.cyravel.app;

import android.health.connect.AggregateRecordsResponse;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.datatypes.StepsRecord;

public abstract class HealthConnectApiCalls {

    public static ReadRecordsRequestUsingFilters.Builder limitToOne(ReadRecordsRequestUsingFilters.Builder builder) {
        return builder.setPageSize(1);
    }

    /**
     * Descending time order combined with the page size of one from limitToOne gives a request for
     * just the newest record.
     */
    public static ReadRecordsRequestUsingFilters.Builder descending(ReadRecordsRequestUsingFilters.Builder builder) {
        return builder.setAscending(false);
    }

    public static ReadRecordsRequestUsingFilters.Builder builderFor(Class cls) {
        return new ReadRecordsRequestUsingFilters.Builder<>(cls);
    }

    public static Object aggregatedSteps(AggregateRecordsResponse response) {
        return response.get(StepsRecord.STEPS_COUNT_TOTAL);
    }
}
