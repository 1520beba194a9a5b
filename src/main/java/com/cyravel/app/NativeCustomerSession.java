/*
 * Holds a signed-in customer's access token with an optional display name and email. It compares,
 * hashes and prints by all three values.
 */
package com.cyravel.app;

import kotlin.jvm.internal.Intrinsics;

public final class NativeCustomerSession {

    public final String accessToken;

    public final String displayName;

    public final String email;

    public NativeCustomerSession(String accessToken, String displayName, String email) {
        this.accessToken = accessToken;
        this.displayName = displayName;
        this.email = email;
    }

    @Override
    public final String toString() {
        return "NativeCustomerSession(accessToken=" + this.accessToken + ", displayName=" + this.displayName + ", email=" + this.email + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeCustomerSession)) {
            return false;
        }
        NativeCustomerSession nativeCustomerSession = (NativeCustomerSession) obj;
        if (!Intrinsics.areEqual(this.accessToken, nativeCustomerSession.accessToken)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayName, nativeCustomerSession.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.email, nativeCustomerSession.email)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The token is hashed directly, while a null displayName or email contributes 0. Only the
        // token must be non-null, and equals likewise treats two nulls as equal.
        int hashCode = this.accessToken.hashCode() * 31;
        String str = this.displayName;
        int iHashCode = str == null ? 0 : str.hashCode();
        int i = (hashCode + iHashCode) * 31;
        String str2 = this.email;
        return i + (str2 != null ? str2.hashCode() : 0);
    }
}
