/*
 * Holds a remembered sign-in as a method and an identifier, with equality and hashing over both
 * fields.
 */
package com.cyravel.app;

import kotlin.jvm.internal.Intrinsics;

public final class NativeRememberedLogin {
    public final String method;
    public final String identifier;

    public NativeRememberedLogin(String method, String identifier) {
        this.method = method;
        this.identifier = identifier;
    }

    @Override
    public final String toString() {
        return "NativeRememberedLogin(method=" + this.method + ", identifier=" + this.identifier + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeRememberedLogin)) {
            return false;
        }
        NativeRememberedLogin other = (NativeRememberedLogin) obj;
        if (!Intrinsics.areEqual(this.method, other.method)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.identifier, other.identifier)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds method and then identifier together with the usual 31 multiplier, over the same
        // two fields that equals compares.
        return (this.method.hashCode() * 31) + this.identifier.hashCode();
    }
}
