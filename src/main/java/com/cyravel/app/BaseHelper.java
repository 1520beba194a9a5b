/*
 * Empty abstract base type with no members or behaviour of its own.
 */
package com.cyravel.app;

public abstract class BaseHelper {
}
