package com.cyravel.app;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * Random capability token that injected scripts must pass to every native bridge call.
 */
final class MainActivity$bridgeCapability$2 extends x3.f_2 implements w3.a_2 {

    public static final MainActivity$bridgeCapability$2 INSTANCE = new MainActivity$bridgeCapability$2(0);

    /**
     * 32 SecureRandom bytes encoded as Base64 with URL_SAFE | NO_WRAP (10): 44 characters, ending
     * in one "=" pad.
     */
    @Override
    public final Object a() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, 10);
    }

    public MainActivity$bridgeCapability$2(int arity) {
        super(arity);
    }
}
