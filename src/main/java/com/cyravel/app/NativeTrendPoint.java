/*
 * Holds one point of a trend series, a date string and a numeric value, compared and hashed by
 * both.
 */
package com.cyravel.app;

import kotlin.jvm.internal.Intrinsics;

public final class NativeTrendPoint {
    public final String date;
    public final double value;

    public NativeTrendPoint(String date, double value) {
        // Rejects a null date at construction, which equals and hashCode rely on.
        Intrinsics.checkNotNullParameter(date, "date");
        this.date = date;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeTrendPoint)) {
            return false;
        }
        NativeTrendPoint other = (NativeTrendPoint) obj;
        if (!Intrinsics.areEqual(this.date, other.date)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
        // Double.hashCode so equal points hash alike.
        if (Double.compare(this.value, other.value) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Double.hashCode(this.value) + (this.date.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "NativeTrendPoint(date=" + this.date + ", value=" + this.value + ")";
    }
}
