/*
 * Holds an inventory payload as a JSON object, together with when it was saved, whether it is
 * stale and where it came from. Equality, hashing and the text form cover all four fields.
 */
package com.cyravel.app;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class NativeInventorySnapshot {

    /**
     * JSONObject does not override equals, so two snapshots holding separate but identical payload
     * objects compare unequal; only the same instance matches.
     */
    public final JSONObject payload;

    public final long savedAt;

    public final boolean stale;

    public final String source;

    public NativeInventorySnapshot(JSONObject payload, long j, boolean z, String str) {
        this.payload = payload;
        this.savedAt = j;
        this.stale = z;
        this.source = str;
    }

    @Override
    public final String toString() {
        return "NativeInventorySnapshot(payload=" + this.payload + ", savedAt=" + this.savedAt + ", stale=" + this.stale + ", source=" + this.source + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeInventorySnapshot)) {
            return false;
        }
        NativeInventorySnapshot nativeInventorySnapshot = (NativeInventorySnapshot) obj;
        if (!Intrinsics.areEqual(this.payload, nativeInventorySnapshot.payload)) {
            return false;
        }
        if (this.savedAt != nativeInventorySnapshot.savedAt) {
            return false;
        }
        if (this.stale != nativeInventorySnapshot.stale) {
            return false;
        }
        if (!Intrinsics.areEqual(this.source, nativeInventorySnapshot.source)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are hashed in the order payload, savedAt, stale, source with the multiplier 31.
        // source is dereferenced directly, so it must be non-null.
        int iHashCode = this.payload.hashCode() * 31;
        int hashCode = (Long.hashCode(this.savedAt) + iHashCode) * 31;
        int iHashCode2 = (Boolean.hashCode(this.stale) + hashCode) * 31;
        return this.source.hashCode() + iHashCode2;
    }
}
