/*
 * Holds a staff session's access token, tenant slug and user name, with equality, hashing and a
 * text form over all three fields.
 */
package com.cyravel.app;

import kotlin.jvm.internal.Intrinsics;

public final class NativeStaffSession {
    public final String accessToken;

    public final String tenantSlug;

    public final String userName;

    public NativeStaffSession(String accessToken, String tenantSlug, String userName) {
        this.accessToken = accessToken;
        this.tenantSlug = tenantSlug;
        this.userName = userName;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("NativeStaffSession(accessToken=");
        sb.append(this.accessToken);
        sb.append(", tenantSlug=");
        sb.append(this.tenantSlug);
        sb.append(", userName=");
        return sb.append(this.userName).append(")").toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeStaffSession)) {
            return false;
        }
        NativeStaffSession other = (NativeStaffSession) obj;
        if (!Intrinsics.areEqual(this.accessToken, other.accessToken)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tenantSlug, other.tenantSlug)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.userName, other.userName)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // accessToken is hashed directly, while tenantSlug and userName add 0 when null. The 31
        // multipliers fold the three fields in declaration order, the same fields equals compares.
        int hashCode = ((this.accessToken.hashCode() * 31) + (this.tenantSlug == null ? 0 : this.tenantSlug.hashCode())) * 31;
        String str = this.userName;
        return hashCode + (str != null ? str.hashCode() : 0);
    }
}
