/*
 * Empty final class with no members or behaviour.
 */
package com.cyravel.app;

public final class WryActivityKt {
}
