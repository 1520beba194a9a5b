/*
 * Holds a cached domain payload with its saved, expiry and stale-until times plus a sync status.
 * It compares, hashes and prints by all five fields, which is the NativeCacheRecord shape with the
 * sync status added.
 */
package com.cyravel.app;

import kotlin.jvm.internal.Intrinsics;

public final class NativeDomainSnapshot {

    public final String payload;

    public final long savedAt;

    public final long expiresAt;

    public final long staleUntil;

    /**
     * The sync status takes part in equals and hashCode, so the same payload and times with a
     * different status count as different snapshots.
     */
    public final String syncStatus;

    public NativeDomainSnapshot(String payload, long j, long j2, long j3, String str) {
        this.payload = payload;
        this.savedAt = j;
        this.expiresAt = j2;
        this.staleUntil = j3;
        this.syncStatus = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeDomainSnapshot)) {
            return false;
        }
        NativeDomainSnapshot nativeDomainSnapshot = (NativeDomainSnapshot) obj;
        if (!Intrinsics.areEqual(this.payload, nativeDomainSnapshot.payload)) {
            return false;
        }
        if (this.savedAt != nativeDomainSnapshot.savedAt) {
            return false;
        }
        if (this.expiresAt != nativeDomainSnapshot.expiresAt) {
            return false;
        }
        if (this.staleUntil != nativeDomainSnapshot.staleUntil) {
            return false;
        }
        if (!Intrinsics.areEqual(this.syncStatus, nativeDomainSnapshot.syncStatus)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes payload, the three times and syncStatus in that order with the multiplier 31.
        // payload and syncStatus are dereferenced directly, so both must be non-null here.
        int hashCode = this.payload.hashCode() * 31;
        int hashCode2 = (Long.hashCode(this.savedAt) + hashCode) * 31;
        int hashCode3 = (Long.hashCode(this.expiresAt) + hashCode2) * 31;
        int hashCode4 = (Long.hashCode(this.staleUntil) + hashCode3) * 31;
        return this.syncStatus.hashCode() + hashCode4;
    }

    @Override
    public final String toString() {
        return "NativeDomainSnapshot(payload=" + this.payload + ", savedAt=" + this.savedAt + ", expiresAt=" + this.expiresAt + ", staleUntil=" + this.staleUntil
                + ", syncStatus=" + this.syncStatus + ")";
    }
}
