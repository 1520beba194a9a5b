/*
 * Models the outcome of a login as one of four subclasses, each holding a single value: an error
 * message, a session, a two-factor payload or a customer session. Callers tell the outcomes apart
 * by type. Equality and hashing compare that one value, and two results of different subclasses
 * are never equal.
 */
package com.cyravel.app;

import java.util.Objects;

import org.json.JSONObject;

/**
 * The abstract base has no members of its own, so each subclass supplies its own field, equals,
 * hashCode and toString.
 */
public abstract class NativeLoginResult {

    /**
     * Holds only the message text for a failed login.
     */
    public static final class Failure extends NativeLoginResult {
        public final String message;
        public Failure(final String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "Failure(message=" + message + ")";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The instanceof check fails across sibling classes, so a Failure never equals a
            // Success, even if both fields print alike.
            if (!(o instanceof Failure)) return false;
            Failure that = (Failure) o;
            if (!Objects.equals(message, that.message)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // equals accepts a null message through Objects.equals, but this dereferences it, so
            // hashing assumes a non-null message.
            return message.hashCode();
        }
    }

    /**
     * Success and CustomerSuccess both wrap a session, but they are distinct types, so a Success
     * never equals a CustomerSuccess holding the same object.
     */
    public static final class Success extends NativeLoginResult {
        public final JSONObject session;
        public Success(final JSONObject session) {
            this.session = session;
        }

        @Override
        public String toString() {
            return "Success(session=" + session + ")";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Success)) return false;
            Success that = (Success) o;
            if (!Objects.equals(session, that.session)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Like equals, this uses only session, so equal results give the same hash when
            // session is non-null.
            return session.hashCode();
        }
    }

    /**
     * Holds the payload returned when a login needs a second step rather than a session.
     */
    public static final class TwoFactor extends NativeLoginResult {
        public final JSONObject payload;
        public TwoFactor(final JSONObject payload) {
            this.payload = payload;
        }

        @Override
        public String toString() {
            return "TwoFactor(payload=" + payload + ")";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TwoFactor)) return false;
            TwoFactor that = (TwoFactor) o;
            if (!Objects.equals(payload, that.payload)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return payload.hashCode();
        }
    }

    public static final class CustomerSuccess extends NativeLoginResult {
        public final JSONObject session;
        public CustomerSuccess(final JSONObject session) {
            this.session = session;
        }

        @Override
        public String toString() {
            return "CustomerSuccess(session=" + session + ")";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CustomerSuccess)) return false;
            CustomerSuccess that = (CustomerSuccess) o;
            if (!Objects.equals(session, that.session)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return session.hashCode();
        }
    }
}
