package com.cyravel.app;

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

    /**
     * Compares both method and identifier. hashCode combines the same two fields, so equal
     * instances hash alike.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeRememberedLogin)) {
            return false;
        }
        NativeRememberedLogin other = (NativeRememberedLogin) obj;
        if (!x3.e.a(this.method, other.method)) {
            return false;
        }
        if (!x3.e.a(this.identifier, other.identifier)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Reads both fields directly, so hashing requires method and identifier to be non-null.
        return (this.method.hashCode() * 31) + this.identifier.hashCode();
    }
}
