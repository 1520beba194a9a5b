/*
 * Stores string values encrypted in a private SharedPreferences file, using an AES-GCM key held in
 * the Android Keystore. put encrypts through encrypt, which builds a versioned string of IV and
 * ciphertext. get reverses this through decrypt, which returns null instead of throwing on any
 * malformed or undecryptable value. getOrCreateKey creates the key on first use and reuses it
 * afterwards. The higher-level methods keep the remember-device flag, the remembered login JSON,
 * the staff session payload and its trusted-device token under the fixed KEY_ constants.
 */
package com.cyravel.app;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class NativeSecureStore {
    public static final String KEY_ALIAS = "ubuzima_stage6_local_vault_v1";

    public static final String KEY_LOGIN_REMEMBER = "ubz.login.remember.device";

    public static final String KEY_REMEMBERED_LOGIN = "ubz.login.remembered.identity";

    public static final String KEY_STAFF_SESSION = "ubz.staff.session.current";

    public static final String KEY_TRUSTED_DEVICE = "ubz.staff.trusted-device.current";

    public final Context appContext;

    public NativeSecureStore(NativeStage6Activity context) {
        this.appContext = context.getApplicationContext();
    }

    public String decrypt(String ciphertext) {
        try {
            // Expects exactly "v1.<iv>.<ciphertext>" in Base64. "v1.abc" splits into two parts and
            // "v2.a.b" has the wrong prefix, so both return null.
            List parts = StringsKt.split(ciphertext, new String[]{"."}, false, 0);
            if (parts.size() != 3 || !Intrinsics.areEqual(parts.get(0), "v1")) {
                return null;
            }
            byte[] iv = Base64.decode((String) parts.get(1), 2);
            byte[] encrypted = Base64.decode((String) parts.get(2), 2);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 2 is decryption. GCM verifies the 128-bit authentication tag, so altered data
            // makes doFinal throw, and that throw becomes the null returned below.
            cipher.init(2, getOrCreateKey(), new GCMParameterSpec(128, iv));
            byte[] bytes = cipher.doFinal(encrypted);
            Intrinsics.checkNotNullExpressionValue(bytes, "doFinal(...)");
            return new String(bytes, Charsets.UTF_8);
        } catch (Throwable th) {
        }
        // Unreadable or tampered values are treated as absent.
        return null;
    }

    public String encrypt(String plaintext) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is supplied: the key requires randomized encryption, so the cipher creates a
            // fresh IV on every call, and getIV has to be written into the output.
            cipher.init(1, getOrCreateKey());
            byte[] bytes = plaintext.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            byte[] encrypted = cipher.doFinal(bytes);
            // Base64 flag 2 (NO_WRAP) keeps each part on one line, so the dot-separated string
            // splits cleanly in decrypt.
            return "v1." + Base64.encodeToString(cipher.getIV(), 2) + "." + Base64.encodeToString(encrypted, 2);
        } catch (Throwable th) {
            // Unlike decrypt, failures here propagate, so put stores nothing when encryption
            // fails.
            throw rethrowUnchecked(th);
        }
    }

    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load((KeyStore.LoadStoreParameter) null);
        // Keystore keys have no password, hence the null; an entry under the alias that is not a
        // SecretKey is treated as absent.
        Key it = keyStore.getKey(KEY_ALIAS, (char[]) null);
        SecretKey secretKey = it instanceof SecretKey ? (SecretKey) it : null;
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 allows both encryption and decryption; GCM without padding matches the cipher
        // string used by encrypt and decrypt.
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build());
        SecretKey generateKey = keyGenerator.generateKey();
        Intrinsics.checkNotNullExpressionValue(generateKey, "generateKey(...)");
        return generateKey;
    }

    public final String get(String key) {
        // Returns null both when the key was never stored and when the stored value cannot be
        // decrypted, so callers cannot tell the two apart.
        String encrypted = this.appContext.getSharedPreferences("ubuzima_stage6_local_vault_v1", 0).getString(key, (String) null);
        if (encrypted == null) {
            return null;
        }
        return decrypt(encrypted);
    }

    public final void remove(String key) {
        this.appContext.getSharedPreferences("ubuzima_stage6_local_vault_v1", 0).edit().remove(key).apply();
    }

    public final void put(String key, String value) {
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so a
        // get right afterwards sees the new value.
        this.appContext.getSharedPreferences("ubuzima_stage6_local_vault_v1", 0).edit().putString(key, encrypt(value)).apply();
    }

    public final void rememberLogin(String method, String identifier) {
        String storageMethod;
        try {
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(identifier, "identifier");
            // Any method other than exactly "email" is stored as "phone".
            if (method.equals("email")) {
                storageMethod = "email";
            } else {
                storageMethod = "phone";
            }
            String cleanValue = StringsKt.trim(identifier).toString();
            if (StringsKt.isBlank(cleanValue)) {
                // A blank identifier stores nothing and leaves any earlier remembered login in
                // place.
                return;
            }
            String payload = new JSONObject().put("method", storageMethod).put("identifier", cleanValue).toString();
            Intrinsics.checkNotNullExpressionValue(payload, "toString(...)");
            put(KEY_REMEMBERED_LOGIN, payload);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    public final void saveStaffSession(String sessionPayloadJson) {
        // The whole payload is saved before parsing, so it is kept even when the JSON turns out to
        // be malformed.
        put(KEY_STAFF_SESSION, sessionPayloadJson);
        try {
            JSONObject payload = new JSONObject(sessionPayloadJson);
            JSONObject trustedDevice = payload.optJSONObject("trusted_device");
            String token = trustedDevice == null ? null : trustedDevice.optString("trusted_device_token");
            boolean hasToken = false;
            if (token != null) {
                if (!StringsKt.isBlank(token)) {
                    hasToken = true;
                }
            }
            String trustedToken = token;
            // A missing trusted_device object, a missing token and a blank token all leave the
            // previously stored trusted-device token as it was.
            if (!hasToken) {
                trustedToken = null;
            }
            if (trustedToken != null) {
                put(KEY_TRUSTED_DEVICE, trustedToken);
            }
        } catch (Throwable th) {
            // A malformed payload leaves the trusted device token unchanged.
        }
    }

    public final void setRememberDevice(boolean enabled) {
        put(KEY_LOGIN_REMEMBER, enabled ? "1" : "0");
        // Disabling also deletes the remembered login; enabling leaves whatever is stored
        // untouched.
        if (!enabled) {
            remove(KEY_REMEMBERED_LOGIN);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
    }
}
