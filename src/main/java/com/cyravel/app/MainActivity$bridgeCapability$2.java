/*
 * Lazily supplies the bridge capability token. It takes 32 bytes from SecureRandom and encodes
 * them as URL-safe Base64 with no line wraps (flags 8 | 2 = 10), so every token is 44 characters
 * and ends in one '=' pad.
 */
package com.cyravel.app;

import android.util.Base64;

import java.security.SecureRandom;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Random capability token that injected scripts must pass to every native bridge call.
 */
final class MainActivity$bridgeCapability$2 extends Lambda<Object> implements Function0<Object> {

    public static final MainActivity$bridgeCapability$2 INSTANCE = new MainActivity$bridgeCapability$2(0);

    @Override
    public final Object invoke() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, 10);
    }

    public MainActivity$bridgeCapability$2(int arity) {
        super(arity);
    }
}
