/*
 * Holds one cached payload string with three timestamps: when it was saved, when it expires, and
 * until when it may still be served as stale. Equality, hashing and the text form cover all four
 * fields, so two records match only when the payload and every timestamp agree.
 */
package com.cyravel.app;

import kotlin.jvm.internal.Intrinsics;

public final class NativeCacheRecord {

    public final String payload;
    public final long savedAt;

    public final long expiresAt;

    public final long staleUntil;

    public NativeCacheRecord(String payload, long j, long j2, long j3) {
        this.payload = payload;
        this.savedAt = j;
        this.expiresAt = j2;
        this.staleUntil = j3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeCacheRecord)) {
            return false;
        }
        NativeCacheRecord nativeCacheRecord = (NativeCacheRecord) obj;
        if (!Intrinsics.areEqual(this.payload, nativeCacheRecord.payload)) {
            return false;
        }
        if (this.savedAt != nativeCacheRecord.savedAt) {
            return false;
        }
        if (this.expiresAt != nativeCacheRecord.expiresAt) {
            return false;
        }
        if (this.staleUntil != nativeCacheRecord.staleUntil) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in declaration order with the multiplier 31. payload is dereferenced
        // directly, so it must be non-null for hashCode to succeed.
        int hashCode = this.payload.hashCode() * 31;
        int hashCode2 = (Long.hashCode(this.savedAt) + hashCode) * 31;
        int hashCode3 = (Long.hashCode(this.expiresAt) + hashCode2) * 31;
        return Long.hashCode(this.staleUntil) + hashCode3;
    }

    @Override
    public final String toString() {
        return "NativeCacheRecord(payload=" + this.payload + ", savedAt=" + this.savedAt + ", expiresAt=" + this.expiresAt + ", staleUntil=" + this.staleUntil + ")";
    }
}
