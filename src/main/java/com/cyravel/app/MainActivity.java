/*
 * Hosts the web workspace inside the TauriActivity WebView and surrounds it with a native loading
 * overlay, a biometric unlock gate and six JavaScript bridges. onCreate registers a document-start
 * bootstrap, builds the overlay and the BiometricPrompt, starts the workspace load and schedules
 * the runtime monitor. Once a WebView shows an app URL, configureWebView hardens it, attaches the
 * remaining bridges, and polls checkPageReady until restoreSession decides whether to reveal the
 * page, prompt for an unlock or relock. Each bridge method first passes isCapabilityValid, which
 * requires the bridgeCapability token and a current app URL. Vault values and cached payloads are
 * stored AES-GCM encrypted with a single keystore key. The lifecycle callbacks, the bridges and
 * the prompt callback share the unlock fields.
 */
package com.cyravel.app;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import androidx.activity.EdgeToEdge;
import androidx.webkit.WebViewFeature;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.webkit.WebViewCompat;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public final class MainActivity extends TauriActivity {

    /**
     * Global names under which the bridge objects are added with addJavascriptInterface. The
     * injected scripts look them up on window by the same literal names, so renaming one means
     * changing the script strings too.
     */
    private static final String JS_INTERFACE = "UbzNativeBiometricBridge";
    private static final String PERMISSION_JS_INTERFACE = "UbzNativePermissionBridge";
    private static final String HEALTH_JS_INTERFACE = "UbzNativeHealthBridge";
    private static final String DATA_JS_INTERFACE = "UbzNativeDataBridge";
    private static final String UX_JS_INTERFACE = "UbzNativeUxBridge";
    private static final String VAULT_JS_INTERFACE = "UbzNativeVaultBridge";
    /**
     * configureWebView stops rescheduling once attempt reaches this value and shows the connection
     * error instead; checkPageReady uses the same 90 as a literal.
     */
    private static final int MAX_ATTEMPTS = 90;

    /**
     * Delay between configureWebView and checkPageReady retries. onResume waits twice this, 320
     * ms, before posting its task.
     */
    private static final long READY_SETTLE_MS = 160L;

    /**
     * Main-looper handler that carries every delayed task: the retries, the 1800 ms monitor, the
     * overlay auto-hide and the resume task. onDestroy clears all of them in one call.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runnable posted 8000 ms after showError and cancelled by showLoading and hideOverlay. It is
     * held in a field so that removeCallbacks can find the same instance.
     */
    public final MainActivityTaskRunnable hideOverlayTask;

    /**
     * Random token created on first access and then reused for the life of this activity instance.
     * It is quoted into the injected scripts and compared by isCapabilityValid on every bridge
     * call.
     */
    public final Lazy bridgeCapability = LazyKt.lazy(MainActivity$bridgeCapability$2.INSTANCE);

    /**
     * SQLite cache helper, created lazily from the application context by the factory built in the
     * constructor.
     */
    public final Lazy nativeDatabase;

    /**
     * Each of these fields records the WebView that currently holds the matching bridge. Install
     * steps therefore run once per WebView, and isCapabilityValid reads the page URL through the
     * field belonging to the bridge being called.
     */
    public WebView biometricWebView;

    public WebView permissionWebView;
    public WebView healthWebView;
    public WebView dataWebView;
    public WebView uxWebView;
    public WebView vaultWebView;
    /**
     * WebView that has received the document-start script. It is set only after registration
     * succeeds, so a failure is tried again on the next injectBootstrap call.
     */
    public WebView bootstrapWebView;
    /**
     * The overlay and its three child views are rebuilt together by showOverlay. showLoading and
     * showError then switch the spinner and the retry button between visible and gone.
     */
    public FrameLayout overlayView;
    public TextView loadingText;
    public Button retryButton;
    public ProgressBar loadingSpinner;
    /**
     * Guards startWorkspaceLoad so that the loader thread starts at most once per activity
     * instance.
     */
    public final AtomicBoolean workspaceStarted = new AtomicBoolean(false);
    public BiometricPrompt biometricPrompt;
    /**
     * Wall-clock time of the last pause that was not caused by the prompt. It is zeroed whenever a
     * prompt starts and when authentication is marked, succeeds, is cleared or is relocked.
     */
    public long lastPausedAt;
    /**
     * Time of the last unlock, or 0 for none. restoreSession treats a value less than 60000 ms old
     * as still unlocked.
     */
    public long lastAuthenticatedAt;
    /**
     * True while the BiometricPrompt is showing. promptBiometric refuses a second prompt while it
     * is set, and onPause leaves lastPausedAt untouched.
     */
    public boolean promptInFlight;
    /**
     * Either "bridge" for prompts the page requested or "gate" for prompts the activity raises
     * itself. The prompt callback only shows or hides the overlay in gate mode.
     */
    public String biometricMode = "bridge";
    /**
     * Read and reset to null when the result for request code 6421 arrives; a null value is
     * reported to the page as "unknown".
     */
    public String pendingPermissionKind;
    /**
     * Set when a gate prompt starts, and set again when that prompt errors or fails to launch. It
     * is cleared by a successful unlock, clearAuthenticated, relockSession and the no-session path
     * of restoreSession.
     */
    public boolean resumeGateRequired;

    /**
     * Both lazies and hideOverlayTask are assigned here. The database factory captures this
     * activity but calls getApplicationContext only on first use, so no context is touched during
     * construction.
     */
    public MainActivity() {
        final class NativeDatabaseFactory extends Lambda<Object> implements Function0<Object> {

            @Override
            public final Object invoke() {
                Context applicationContext = MainActivity.this.getApplicationContext();
                return new NativeLocalDatabase(applicationContext);
            }

            public NativeDatabaseFactory() {
                super(0);
            }
        }

        this.nativeDatabase = LazyKt.lazy(new NativeDatabaseFactory());
        this.hideOverlayTask = new MainActivityTaskRunnable(this, 2);
    }

    /**
     * Runtime-permission bridge. status answers synchronously from checkSelfPermission, while
     * request hands the kind to a UI-thread runnable; results for request code 6421 later reach
     * the page through dispatchPermissionResult.
     */
    public final class NativePermissionBridge {

        /**
         * Unknown kinds return "unsupported". A kind that needs no permission on this SDK returns
         * "granted", because its array is empty and the loop never runs. Example: "location" stays
         * "not-granted" until both fine and coarse location return 0 (granted).
         */
        @JavascriptInterface
        public final String status(String capability, String kind) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.permissionWebView)) {
                return "denied";
            }
            String[] permissions = MainActivity.permissionsForKind(kind);
            if (permissions == null) {
                return "unsupported";
            }
            if (permissions.length != 0) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != 0) {
                        return "not-granted";
                    }
                }
            }
            return "granted";
        }

        /**
         * A rejected token is dropped silently. The method returns nothing, so the page only
         * learns the outcome from the later permission event.
         */
        @JavascriptInterface
        public final void request(String capability, String kind) throws InterruptedException {
            if (MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.permissionWebView)) {
                MainActivity.this.runOnUiThread(new PermissionRequestRunnable(MainActivity.this, kind, 0));
            }
        }
    }

    public final class NativeHealthBridge {

        /**
         * Below SDK 34 the status is "unavailable" without asking HealthConnectPlatformBridge.
         */
        @JavascriptInterface
        public final String status(String capability) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.healthWebView)) {
                return "denied";
            }
            if (Build.VERSION.SDK_INT < 34) {
                return "unavailable";
            }
            return HealthConnectPlatformBridge.getAvailability(MainActivity.this);
        }

        /**
         * Posts MainActivityTaskRunnable(…, 1) to the UI thread and returns at once; a rejected
         * token is ignored.
         */
        @JavascriptInterface
        public final void sync(String capability) throws InterruptedException {
            if (MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.healthWebView)) {
                MainActivity.this.runOnUiThread(new MainActivityTaskRunnable(MainActivity.this, 1));
            }
        }
    }

    public final class NativeBiometricBridge {

        /**
         * Even a rejected token gets a JSON string, with denied set, so the page's JSON.parse
         * still succeeds. Example: on a phone with only a screen lock, the result is isAvailable
         * true, strongBiometric false, deviceCredential true and relockSeconds 60.
         */
        @JavascriptInterface
        public final String status(String capability) throws InterruptedException, JSONException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.biometricWebView)) {
                String deniedJson = new JSONObject()
                    .put("isAvailable", false)
                    .put("available", false)
                    .put("denied", true)
                    .toString();
                return deniedJson;
            }
            JSONObject statusJson = new JSONObject();
            statusJson.put("isAvailable", MainActivity.this.canAuthenticate());
            statusJson.put("available", MainActivity.this.canAuthenticate());
            boolean strongBiometric = false;
            try {
                // 15 is BiometricManager's BIOMETRIC_STRONG and 0 is BIOMETRIC_SUCCESS; any
                // exception leaves strongBiometric false.
                if (BiometricManager.from(MainActivity.this).canAuthenticate(15) == 0) {
                    strongBiometric = true;
                }
            } catch (Throwable ignored) {
            }
            statusJson.put("strongBiometric", strongBiometric);
            statusJson.put("deviceCredential", MainActivity.this.isDeviceSecure());
            // 60 seconds matches the 60000 ms recent-unlock window that restoreSession applies.
            statusJson.put("relockSeconds", 60L);
            statusJson.put("mandatoryForRememberedSession", true);
            String result = statusJson.toString();
            return result;
        }

        /**
         * Bridge calls arrive on a WebView background thread. The prompt is therefore started on
         * the UI thread through UiUpdateTask, while this thread waits up to one second on the
         * latch and then reads the started flag from the shared AtomicReference.
         */
        @JavascriptInterface
        public final String authenticate(String capability, String reason) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.biometricWebView)) {
                return "denied";
            }
            if (!MainActivity.this.canAuthenticate()) {
                return "unavailable";
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                AtomicReference<Boolean> started = new AtomicReference<>(Boolean.FALSE);
                CountDownLatch latch = new CountDownLatch(1);
                MainActivity.this.runOnUiThread(new UiUpdateTask(started, MainActivity.this, reason, latch, 3));
                // A timeout returns "unavailable" even if the prompt appears on screen afterwards.
                if (!latch.await(1L, TimeUnit.SECONDS)) {
                    return "unavailable";
                }
                Boolean value = started.get();
                if (!value) {
                    return "unavailable";
                }
            } else if (!MainActivity.this.promptBiometric(reason, false)) {
                return "unavailable";
            }
            // "started" only means the prompt was launched. The page's authenticate promise
            // settles later, on a ubz:native-biometric-result event.
            return "started";
        }

        /**
         * Records a sign-in the page completed as an unlock. It makes the same three updates a
         * successful prompt makes, but leaves the overlay and resumeGateRequired unchanged.
         */
        @JavascriptInterface
        public final String markAuthenticated(String capability) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.biometricWebView)) {
                return "denied";
            }
            MainActivity.this.securityPrefs().edit().putBoolean("seen_authenticated_session", true).apply();
            MainActivity.this.lastAuthenticatedAt = System.currentTimeMillis();
            MainActivity.this.lastPausedAt = 0L;
            return "marked";
        }

        /**
         * Undoes markAuthenticated and also disarms the resume gate. With
         * seen_authenticated_session false, the next restoreSession that finds a stored session
         * takes its first-session branch.
         */
        @JavascriptInterface
        public final String clearAuthenticated(String capability) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.biometricWebView)) {
                return "denied";
            }
            MainActivity.this.securityPrefs().edit().putBoolean("seen_authenticated_session", false).apply();
            MainActivity.this.lastAuthenticatedAt = 0L;
            MainActivity.this.lastPausedAt = 0L;
            MainActivity.this.resumeGateRequired = false;
            return "cleared";
        }
    }

    public final class NativeUxBridge {

        @JavascriptInterface
        public final String status(String capability) throws InterruptedException {
            return MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.uxWebView) ? "ready" : "denied";
        }

        /**
         * Example: "  Saving\n  order  " becomes "Saving order". Whitespace runs are collapsed,
         * the label is trimmed and cut to 80 characters, and a blank result becomes "Working…"
         * before PermissionRequestRunnable(…, 1) is posted.
         */
        @JavascriptInterface
        public final String begin(String capability, String labelRaw) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.uxWebView)) {
                return "denied";
            }
            Pattern pattern = Pattern.compile("\\s+");
            String collapsed = pattern.matcher(labelRaw).replaceAll(" ");
            String label = StringsKt.take(StringsKt.trim(collapsed).toString(), 80);
            if (StringsKt.isBlank(label)) {
                label = "Working…";
            }
            // "shown" is returned as soon as the runnable is queued, without waiting for it to
            // run; end behaves the same way with "hidden".
            MainActivity.this.runOnUiThread(new PermissionRequestRunnable(MainActivity.this, label, 1));
            return "shown";
        }

        @JavascriptInterface
        public final String end(String capability) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.uxWebView)) {
                return "denied";
            }
            MainActivity.this.runOnUiThread(new MainActivityTaskRunnable(MainActivity.this, 7));
            return "hidden";
        }

        /**
         * Only the https, mailto, tel and geo schemes pass, compared case-insensitively, and https
         * also requires one of the three listed google.com hosts. Example: a URL with no scheme
         * returns "invalid-url", and any other https host returns "blocked".
         */
        @JavascriptInterface
        public final String openExternal(String capability, String urlRaw) throws InterruptedException {
            Uri uri;
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.uxWebView)) {
                return "denied";
            }
            // The URL is trimmed and capped at 2048 characters before it is parsed.
            String trimmedUrl = StringsKt.take(StringsKt.trim(urlRaw).toString(), 2048);
            try {
                uri = Uri.parse(trimmedUrl);
            } catch (Throwable ignored) {
                return "invalid-url";
            }
            String scheme = uri.getScheme();
            if (scheme == null) {
                return "invalid-url";
            }
            Locale locale = Locale.ROOT;
            String lowerScheme = scheme.toLowerCase(locale);
            if (!SetsKt.setOf(new String[]{"https", "mailto", "tel", "geo"}).contains(lowerScheme)) {
                return "blocked";
            }
            if (lowerScheme.equals("https")) {
                String host = uri.getHost();
                if (host == null) {
                    return "invalid-url";
                }
                String lowerHost = host.toLowerCase(locale);
                if (!lowerHost.equals("google.com") && !lowerHost.equals("www.google.com") && !lowerHost.equals("maps.google.com")) {
                    return "blocked";
                }
            }
            try {
                // Only the posting itself can fail here. Errors inside NativeActionRunnable happen
                // later on the UI thread and do not change the "opened" result.
                MainActivity.this.runOnUiThread(new NativeActionRunnable(uri, MainActivity.this));
                return "opened";
            } catch (Throwable error) {
                Log.w("UbuzimaNativeShell", "native-external-open-failed", error);
                return "unavailable";
            }
        }
    }

    public final class NativeVaultBridge {

        /**
         * Reports "ready" when the keystore key can be loaded. Because vaultKey creates the key
         * when it is missing, this call also creates it on first use.
         */
        @JavascriptInterface
        public final String status(String capability) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.vaultWebView)) {
                return "denied";
            }
            try {
                MainActivity.vaultKey();
                return "ready";
            } catch (Throwable ignored) {
                return "unavailable";
            }
        }

        /**
         * The key must pass normalizeVaultKey and the UTF-8 value must be at most 2097152 bytes (2
         * MiB). A save replaces any earlier value under the same key in the vault preferences
         * file.
         */
        @JavascriptInterface
        public final String save(String capability, String keyRaw, String value) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.vaultWebView)) {
                return "denied";
            }
            String vaultKey = MainActivity.normalizeVaultKey(MainActivity.this, keyRaw);
            if (vaultKey == null) {
                return "invalid-key";
            }
            byte[] bytes = value.getBytes(Charsets.UTF_8);
            if (bytes.length > 2097152) {
                return "too-large";
            }
            try {
                // apply() writes to disk asynchronously, so "saved" means the in-memory
                // preferences were updated. Encryption failures are what produce "unavailable".
                MainActivity.this.getSharedPreferences("ubuzima_stage6_local_vault_v1", 0).edit().putString(vaultKey, MainActivity.encryptVaultValue(MainActivity.this, value)).apply();
                return "saved";
            } catch (Throwable error) {
                Log.w("UbuzimaNativeShell", "native-local-vault-save-failed", error);
                return "unavailable";
            }
        }

        /**
         * Returns "" for a rejected token, a rejected key, a missing entry or a value that fails
         * to decrypt, so the page cannot tell these cases apart.
         */
        @JavascriptInterface
        public final String load(String capability, String keyRaw) throws InterruptedException {
            if (MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.vaultWebView)) {
                String vaultKey = MainActivity.normalizeVaultKey(MainActivity.this, keyRaw);
                if (vaultKey != null) {
                    String stored = MainActivity.this.getSharedPreferences("ubuzima_stage6_local_vault_v1", 0).getString(vaultKey, null);
                    if (stored == null) {
                        return "";
                    }
                    String decrypted = MainActivity.decryptVaultValue(stored);
                    return decrypted == null ? "" : decrypted;
                }
            }
            return "";
        }

        /**
         * Removing a key that was never stored still returns "removed".
         */
        @JavascriptInterface
        public final String remove(String capability, String keyRaw) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.vaultWebView)) {
                return "denied";
            }
            String vaultKey = MainActivity.normalizeVaultKey(MainActivity.this, keyRaw);
            if (vaultKey == null) {
                return "invalid-key";
            }
            try {
                MainActivity.this.getSharedPreferences("ubuzima_stage6_local_vault_v1", 0).edit().remove(vaultKey).apply();
                return "removed";
            } catch (Throwable ignored) {
                return "unavailable";
            }
        }
    }

    public final class NativeDataBridge {

        /**
         * Probes the database by counting entries, which opens it on first use; any failure reads
         * as "unavailable".
         */
        @JavascriptInterface
        public final String status(String capability) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.dataWebView)) {
                return "denied";
            }
            try {
                MainActivity.nativeDatabase(MainActivity.this).countEntries();
                return "ready";
            } catch (Throwable ignored) {
                return "unavailable";
            }
        }

        /**
         * Scope and key must be 8–64 lowercase hex characters, the payload at most 2 MiB in UTF-8,
         * and the times must satisfy now < expiresAt <= staleUntil. Example: with now 1000,
         * expiresAt 5000 and staleUntil 4000, the call returns "invalid-expiry".
         */
        @JavascriptInterface
        public final String put(String capability, String scopeRaw, String keyRaw, String payload, long expiresAt, long staleUntil) throws InterruptedException {
            Lazy databaseHolder = MainActivity.this.nativeDatabase;
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.dataWebView)) {
                return "denied";
            }
            String scope = MainActivity.normalizeHexKey(MainActivity.this, scopeRaw);
            if (scope == null) {
                return "invalid-scope";
            }
            String key = MainActivity.normalizeHexKey(MainActivity.this, keyRaw);
            if (key == null) {
                return "invalid-key";
            }
            byte[] bytes = payload.getBytes(Charsets.UTF_8);
            if (bytes.length > 2097152) {
                return "too-large";
            }
            long now = System.currentTimeMillis();
            if (expiresAt <= now || staleUntil < expiresAt) {
                return "invalid-expiry";
            }
            // The payload is stored encrypted with the same keystore key as the vault. Each
            // successful save then prunes the cache against the same now value.
            try {
                ((NativeLocalDatabase) databaseHolder.getValue()).saveEntry(scope, key, MainActivity.encryptVaultValue(MainActivity.this, payload), now, expiresAt, staleUntil);
                ((NativeLocalDatabase) databaseHolder.getValue()).pruneCache(now);
                return "saved";
            } catch (Throwable error) {
                Log.w("UbuzimaNativeShell", "native-sqlite-cache-put-failed", error);
                return "unavailable";
            }
        }

        /**
         * Every failure, including a rejected token, returns "". Otherwise the result is a JSON
         * object holding the decrypted payload and the stored savedAt, expiresAt and staleUntil
         * values.
         */
        @JavascriptInterface
        public final String get(String capability, String scopeRaw, String keyRaw) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.dataWebView)) {
                return "";
            }
            try {
                String scope = MainActivity.normalizeHexKey(MainActivity.this, scopeRaw);
                if (scope == null) {
                    return "";
                }
                String key = MainActivity.normalizeHexKey(MainActivity.this, keyRaw);
                if (key == null) {
                    return "";
                }
                // A stored payload that no longer decrypts is reported as "" like a missing row.
                NativeCacheRecord record = ((NativeLocalDatabase) MainActivity.this.nativeDatabase.getValue()).loadEntry(scope, key);
                if (record == null) {
                    return "";
                }
                String decrypted = MainActivity.decryptVaultValue(record.payload);
                if (decrypted == null) {
                    return "";
                }
                JSONObject entryJson = new JSONObject();
                entryJson.put("payload", decrypted);
                entryJson.put("savedAt", record.savedAt);
                entryJson.put("expiresAt", record.expiresAt);
                entryJson.put("staleUntil", record.staleUntil);
                String result = entryJson.toString();
                return result;
            } catch (Throwable error) {
                Log.w("UbuzimaNativeShell", "native-sqlite-cache-get-failed", error);
                return "";
            }
        }

        /**
         * Uses -1 for both a rejected token and a database error, which is also what the injected
         * wrapper returns when the bridge is absent.
         */
        @JavascriptInterface
        public final int count(String capability) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.dataWebView)) {
                return -1;
            }
            try {
                return MainActivity.nativeDatabase(MainActivity.this).countEntries();
            } catch (Throwable ignored) {
                return -1;
            }
        }

        /**
         * Deletes every cache_entries row with the normalized scope directly through the writable
         * database, and reports "cleared" even when no row matched.
         */
        @JavascriptInterface
        public final String clearScope(String capability, String scopeRaw) throws InterruptedException {
            if (!MainActivity.isCapabilityValid(MainActivity.this, capability, MainActivity.this.dataWebView)) {
                return "denied";
            }
            String scope = MainActivity.normalizeHexKey(MainActivity.this, scopeRaw);
            if (scope == null) {
                return "invalid-scope";
            }
            try {
                SQLiteOpenHelper helper = MainActivity.nativeDatabase(MainActivity.this);
                helper.getWritableDatabase().delete("cache_entries", "scope = ?", new String[]{scope});
                return "cleared";
            } catch (Throwable ignored) {
                return "unavailable";
            }
        }
    }

    public static final class Companion {
    }

    /**
     * Builds the overlay if needed, then shows the message with the retry button in place of the
     * spinner (visibility 0 is VISIBLE, 8 is GONE). Any pending hideOverlayTask is removed before
     * the new 8000 ms posting, so only one timer is ever pending.
     */
    public final void showError(String message) {
        if (overlayView == null) {
            showOverlay();
        }
        FrameLayout frameLayout = overlayView;
        if (frameLayout != null) {
            frameLayout.setVisibility(0);
        }
        TextView textView = loadingText;
        if (textView != null) {
            textView.setText(message);
        }
        ProgressBar progressBar = loadingSpinner;
        if (progressBar != null) {
            progressBar.setVisibility(8);
        }
        Button button = retryButton;
        if (button != null) {
            button.setVisibility(0);
        }
        mainHandler.removeCallbacks(hideOverlayTask);
        mainHandler.postDelayed(hideOverlayTask, 8000L);
    }

    /**
     * compareAndSet turns every call after the first into a no-op, so the loading text is shown
     * and the thread running MainActivityTaskRunnable(…, 5) is started once.
     */
    public final void startWorkspaceLoad() {
        if (workspaceStarted.compareAndSet(false, true)) {
            showLoading("Loading your secure workspace…");
            new Thread(new MainActivityTaskRunnable(this, 5)).start();
        }
    }

    /**
     * Re-applies the window colours and text zoom after a configuration change that does not
     * recreate the activity. Passing null makes applySystemDisplay search the view tree for the
     * WebView.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applySystemDisplay(null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Sets a white decor background before anything is drawn; applySystemDisplay later
        // replaces it with the dark colour when night mode is on.
        getWindow().getDecorView().setBackgroundColor(-1);
        // Edge-to-edge system bar styling.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate. While the WebView is not yet in the tree, it posts a
        // DelayedRetryTask after 25 ms as long as attempt is below 24.
        injectBootstrap(0);
        applySystemDisplay(null);
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        OnApplyWindowInsetsListener insetsListener = (view, insets) -> {
            // Pads the content by the system bars, which edge-to-edge lets the window draw under.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        };
        ViewCompat.setOnApplyWindowInsetsListener(content, insetsListener);
        // Requesting insets now makes the listener run immediately instead of waiting for the next
        // layout pass.
        ViewCompat.requestApplyInsets(content);
        getOnBackPressedDispatcher().addCallback(this, new MainActivity$installNativeBackBoundary$callback$1(this));
        showOverlay();
        // The overlay is built before the prompt, and the prompt callback writes its results back
        // into this activity's unlock fields.
        MainActivity$initializeBiometricPrompt$1 promptCallback = new MainActivity$initializeBiometricPrompt$1(this);
        BiometricPrompt prompt = new BiometricPrompt(this, promptCallback);
        biometricPrompt = prompt;
        applySystemDisplay(null);
        startWorkspaceLoad();
        // The first monitor tick runs 1800 ms after creation; after that, the monitor re-posts
        // itself.
        mainHandler.postDelayed(new MainActivity$monitorWebRuntime$1(this), 1800L);
        NativeUpdateManager.checkForUpdates(this);
    }

    @Override
    public final void onDestroy() {
        // A null token removes every callback and message, which stops the monitor loop, pending
        // retries and the overlay timer.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        applySystemDisplay(null);
        NativeUpdateManager.checkForUpdates(this);
        mainHandler.postDelayed(new MainActivityTaskRunnable(this, 0), READY_SETTLE_MS * 2);
    }

    @Override
    public final void onPause() {
        // A pause caused by the biometric prompt itself is not recorded, so showing the prompt
        // does not count as leaving the app.
        if (!promptInFlight) {
            lastPausedAt = System.currentTimeMillis();
        }
        super.onPause();
    }

    /**
     * Handles two request codes. 6422 is Health Connect, whose outcome goes to the page through
     * UiUpdateTask; 6421 covers ordinary runtime permissions, reported through
     * dispatchPermissionResult. Other codes are ignored.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String status = "denied";
        if (requestCode == 6422) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 34) {
                JSONArray records = new JSONArray();
                runOnUiThread(new UiUpdateTask(this, "unavailable", records,
                        "Health Connect requires Android 14 or later in this Sanaro+ build.", 2));
                return;
            }
            // An empty grant array, as delivered when the request is interrupted, and missing
            // Health Connect permissions both report "denied".
            if (grantResults.length == 0 || !HealthConnectPlatformBridge.hasAllPermissions(this)) {
                JSONArray records = new JSONArray();
                runOnUiThread(new UiUpdateTask(this, "denied", records, "Health Connect permission was not granted.", 2));
                return;
            }
            if (sdk >= 34) {
                HealthConnectPlatformBridge.readSupportedData(this, new MainActivity$readAndDispatchHealthConnect$1(this));
                return;
            }
        } else if (requestCode == 6421) {
            String kind = pendingPermissionKind;
            if (kind == null) {
                kind = "unknown";
            }
            pendingPermissionKind = null;
            // An empty result array leaves the status at "denied". Otherwise the first non-zero
            // entry reports "denied" at once, and only an all-zero array reports "granted".
            // Example: [0, -1] for fine and coarse location gives "denied".
            if (grantResults.length != 0) {
                for (int result : grantResults) {
                    if (result != 0) {
                        dispatchPermissionResult(kind, status);
                        return;
                    }
                }
                status = "granted";
            }
            dispatchPermissionResult(kind, status);
            return;
        }
    }

    /**
     * Attaches the biometric and vault bridges as soon as a WebView exists, then registers the
     * document-start script once per WebView. Both bridge installs are guarded per WebView
     * themselves, so a repeat call skips only the script registration.
     */
    public final void injectBootstrap(int attempt) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        View decorView = getWindow().getDecorView();
        WebView webView = findWebView(decorView);
        if (webView == null) {
            if (attempt < 24) {
                mainHandler.postDelayed(new DelayedRetryTask(this, attempt, 1), 25L);
                return;
            }
            return;
        }

        // These bridges are installed before the bootstrapWebView check so that a new WebView
        // receives them even when its script registration later fails.
        installBiometricBridge(webView);
        installVaultBridge(webView);
        if (bootstrapWebView == webView) {
            return;
        }
        // Without the DOCUMENT_START_SCRIPT feature nothing is registered and bootstrapWebView
        // stays unchanged, so each later call checks again.
        if (!WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
            Log.w("UbuzimaNativeShell", "native-document-start-bootstrap-unavailable");
            return;
        }
        // The token is embedded with JSONObject.quote, so it reaches the script as a JavaScript
        // string literal bound to cap. The script skips the restore when the active profile in
        // localStorage is "customer". It copies the staff session into sessionStorage only if the
        // JSON has token, access_token or accessToken, and it removes the localStorage copies of
        // both keys.
        Object capability = bridgeCapability.getValue();
        // Runs before page scripts so a remembered staff session can be restored from the vault.
        String script = "(function (cap) {\n  try {\n    window.__UBZ_NATIVE_STAFF_BOOTSTRAP__ = true;\n    window.__UBZ_NATIVE_STAFF_RESTORED__ = false;\n    localStorage.setItem(\"ubuzima.native.shell\", \"tauri\");\n    document.documentElement.setAttribute(\n      \"data-ubuzima-native-shell\",\n      \"tauri\"\n    );\n    window.__UBUZIMA_NATIVE_SHELL__ = {\n      name: \"tauri\",\n      generation: \"r3\",\n      platform: \"android\",\n      pwa: false\n    };\n    window.__UBUZIMA_NATIVE_NO_PWA__ = true;\n\n    var vaultRaw = window.UbzNativeVaultBridge;\n    if (vaultRaw) {\n      window.UbuzimaNativeVault = Object.freeze({\n        status: function () {\n          return String(\n            vaultRaw.status(cap) || \"unavailable\"\n          );\n        },\n        save: function (key, value) {\n          return String(\n            vaultRaw.save(\n              cap,\n              String(key || \"\"),\n              String(value || \"\")\n            ) || \"unavailable\"\n          );\n        },\n        load: function (key) {\n          return String(\n            vaultRaw.load(\n              cap,\n              String(key || \"\")\n            ) || \"\"\n          );\n        },\n        remove: function (key) {\n          return String(\n            vaultRaw.remove(\n              cap,\n              String(key || \"\")\n            ) || \"unavailable\"\n          );\n        }\n      });\n    }\n\n    var biometricRaw = window.UbzNativeBiometricBridge;\n    var nativeApi = window.UbuzimaNative || {};\n    if (biometricRaw) {\n      nativeApi.biometricStatus = function () {\n        try {\n          return Promise.resolve(\n            JSON.parse(\n              String(\n                biometricRaw.status(cap) || \"{}\"\n              )\n            )\n          );\n        } catch (_statusError) {\n          return Promise.resolve({\n            isAvailable: false,\n            available: false\n          });\n        }\n      };\n      nativeApi.markAuthenticated = function () {\n        return String(\n          biometricRaw.markAuthenticated(cap) || \"\"\n        ) === \"marked\";\n      };\n      nativeApi.clearAuthenticated = function () {\n        return String(\n          biometricRaw.clearAuthenticated(cap) || \"\"\n        ) === \"cleared\";\n      };\n    }\n    window.UbuzimaNative = nativeApi;\n\n    var active = \"\";\n    try {\n      active = String(\n        localStorage.getItem(\"ubz.native.active-profile\")\n        || \"\"\n      );\n    } catch (_activeError) {}\n    if (active === \"customer\") { return; }\n\n    var vault = window.UbzNativeVaultBridge;\n    if (!vault) { return; }\n    var session = String(\n      vault.load(\n        cap,\n        \"ubz.staff.session.current\"\n      ) || \"\"\n    );\n    var trusted = String(\n      vault.load(\n        cap,\n        \"ubz.staff.trusted-device.current\"\n      ) || \"\"\n    );\n\n    if (session) {\n      try {\n        var parsed = JSON.parse(session);\n        if (\n          parsed\n          && (\n            parsed.token\n            || parsed.access_token\n            || parsed.accessToken\n          )\n        ) {\n          sessionStorage.setItem(\n            \"ubuzima_admin_session\",\n            session\n          );\n          localStorage.removeItem(\n            \"ubuzima_admin_session\"\n          );\n          window.__UBZ_NATIVE_STAFF_RESTORED__ = true;\n        }\n      } catch (_sessionError) {}\n    }\n\n    if (trusted) {\n      sessionStorage.setItem(\n        \"ubuzima_admin_trusted_device_token\",\n        trusted\n      );\n      localStorage.removeItem(\n        \"ubuzima_admin_trusted_device_token\"\n      );\n    }\n  } catch (_error) {}\n})("
                + JSONObject.quote((String) capability) + ");";
        try {
            // The script is attached only to frames whose origin matches the portal origin in the
            // allow-list set.
            WebViewCompat.addDocumentStartJavaScript(webView, script, SetsKt.setOf("https://portal.example"));
            bootstrapWebView = webView;
            Log.i("UbuzimaNativeShell", "native-document-start-bootstrap-ready");
        } catch (Throwable error) {
            Log.w("UbuzimaNativeShell", "native-document-start-bootstrap-failed", error);
        }
    }

    /**
     * Acts only when the found WebView shows an app URL that is not blank. Attempt 0 performs
     * one-time hardening and bridge setup before polling, while any other attempt goes straight to
     * checkPageReady. Otherwise it redirects stray portal or test-host pages, retries every 160 ms
     * below MAX_ATTEMPTS, or shows the connection error.
     */
    public final void configureWebView(int attempt) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        View decorView = getWindow().getDecorView();
        WebView webView = findWebView(decorView);
        String url = webView != null ? webView.getUrl() : null;
        if (webView != null && isAppUrl(url) && !isBlankUrl(url)) {
            if (attempt == 0) {
                try {
                    WebSettings settings = webView.getSettings();
                    // Blocks file and content URLs, script-opened windows, multiple windows,
                    // autoplay without a gesture and mixed content (mode 1 is
                    // MIXED_CONTENT_NEVER_ALLOW).
                    settings.setAllowFileAccess(false);
                    settings.setAllowContentAccess(false);
                    settings.setJavaScriptCanOpenWindowsAutomatically(false);
                    settings.setSupportMultipleWindows(false);
                    settings.setMediaPlaybackRequiresUserGesture(true);
                    settings.setMixedContentMode(1);
                    settings.setAllowFileAccessFromFileURLs(false);
                    settings.setAllowUniversalAccessFromFileURLs(false);
                    if (Build.VERSION.SDK_INT >= 26) {
                        settings.setSafeBrowsingEnabled(true);
                    }
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);
                    // This setting is process-wide, so it disables content debugging for every
                    // WebView in the app, not only this one.
                    WebView.setWebContentsDebuggingEnabled(false);
                    Log.i("UbuzimaNativeShell", "native-webview-hardened debug=false");
                } catch (Throwable error) {
                    Log.w("UbuzimaNativeShell", "native-webview-hardening-failed", error);
                }
                // Each bridge is added only when its field does not already point at this WebView,
                // and the field is set only after addJavascriptInterface succeeds.
                installBiometricBridge(webView);
                if (permissionWebView != webView) {
                    try {
                        // An object added with addJavascriptInterface becomes visible to page
                        // JavaScript only after the next page load, so the current document may
                        // not see it yet.
                        webView.addJavascriptInterface(new NativePermissionBridge(), PERMISSION_JS_INTERFACE);
                        permissionWebView = webView;
                        Log.i("UbuzimaNativeShell", "native-permission-bridge-ready");
                    } catch (Throwable error) {
                        Log.w("UbuzimaNativeShell", "native-permission-bridge-failed", error);
                    }
                }
                installVaultBridge(webView);
                if (dataWebView != webView) {
                    try {
                        webView.addJavascriptInterface(new NativeDataBridge(), DATA_JS_INTERFACE);
                        dataWebView = webView;
                        // The ready event tells page code already waiting that the data bridge can
                        // be tried; the UX and health installs dispatch their own events the same
                        // way.
                        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('ubz:native-data-ready'));", null);
                        Log.i("UbuzimaNativeShell", "native-sqlite-cache-ready");
                    } catch (Throwable error) {
                        Log.w("UbuzimaNativeShell", "native-sqlite-cache-failed", error);
                    }
                }
                if (uxWebView != webView) {
                    try {
                        webView.addJavascriptInterface(new NativeUxBridge(), UX_JS_INTERFACE);
                        uxWebView = webView;
                        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('ubz:native-ux-ready'));", null);
                        Log.i("UbuzimaNativeShell", "native-runtime-ux-ready");
                    } catch (Throwable error) {
                        Log.w("UbuzimaNativeShell", "native-runtime-ux-failed", error);
                    }
                }
                if (healthWebView != webView) {
                    try {
                        webView.addJavascriptInterface(new NativeHealthBridge(), HEALTH_JS_INTERFACE);
                        healthWebView = webView;
                        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('ubz:native-health-bridge-ready'));", null);
                        Log.i("UbuzimaNativeShell", "native-health-connect-bridge-ready");
                    } catch (Throwable error) {
                        Log.w("UbuzimaNativeShell", "native-health-connect-bridge-failed", error);
                    }
                }
                // The wrapper script looks up each raw bridge on every call, so a missing bridge
                // yields the fallback ("unavailable", "" or -1) instead of an exception. Its
                // authenticate keeps a single pending promise and rejects a second call until a
                // ubz:native-biometric-result event settles the first. The script ends by
                // dispatching all six ready events.
                Object capability = bridgeCapability.getValue();
                // Exposes the page-facing native APIs, each call carrying the capability token.
                webView.evaluateJavascript("(function (cap) {\n  function raw(name) {\n    try { return window[name] || null; }\n    catch (_error) { return null; }\n  }\n\n  window.UbuzimaNativeVault = {\n    status: function () {\n      var r=raw(\"UbzNativeVaultBridge\");\n      return r ? String(r.status(cap)) : \"unavailable\";\n    },\n    save: function (key,value) {\n      var r=raw(\"UbzNativeVaultBridge\");\n      return r ? String(r.save(cap,String(key||\"\"),String(value||\"\"))) : \"unavailable\";\n    },\n    load: function (key) {\n      var r=raw(\"UbzNativeVaultBridge\");\n      return r ? String(r.load(cap,String(key||\"\"))) : \"\";\n    },\n    remove: function (key) {\n      var r=raw(\"UbzNativeVaultBridge\");\n      return r ? String(r.remove(cap,String(key||\"\"))) : \"unavailable\";\n    }\n  };\n\n  window.UbuzimaNativeData = {\n    status: function () {\n      var r=raw(\"UbzNativeDataBridge\");\n      return r ? String(r.status(cap)) : \"unavailable\";\n    },\n    put: function (scope,key,payload,expiresAt,staleUntil) {\n      var r=raw(\"UbzNativeDataBridge\");\n      return r ? String(r.put(cap,String(scope||\"\"),String(key||\"\"),String(payload||\"\"),Number(expiresAt||0),Number(staleUntil||0))) : \"unavailable\";\n    },\n    get: function (scope,key) {\n      var r=raw(\"UbzNativeDataBridge\");\n      return r ? String(r.get(cap,String(scope||\"\"),String(key||\"\"))) : \"\";\n    },\n    clearScope: function (scope) {\n      var r=raw(\"UbzNativeDataBridge\");\n      return r ? String(r.clearScope(cap,String(scope||\"\"))) : \"unavailable\";\n    },\n    count: function () {\n      var r=raw(\"UbzNativeDataBridge\");\n      return r ? Number(r.count(cap)) : -1;\n    }\n  };\n\n  window.UbuzimaNativeUX = {\n    status: function () {\n      var r=raw(\"UbzNativeUxBridge\");\n      return r ? String(r.status(cap)) : \"unavailable\";\n    },\n    begin: function (label) {\n      var r=raw(\"UbzNativeUxBridge\");\n      return r ? String(r.begin(cap,String(label||\"\"))) : \"unavailable\";\n    },\n    end: function () {\n      var r=raw(\"UbzNativeUxBridge\");\n      return r ? String(r.end(cap)) : \"unavailable\";\n    },\n    openExternal: function (url) {\n      var r=raw(\"UbzNativeUxBridge\");\n      return r ? String(r.openExternal(cap,String(url||\"\"))) : \"unavailable\";\n    }\n  };\n\n  window.UbuzimaNativePermissions = {\n    status: function (kind) {\n      var r=raw(\"UbzNativePermissionBridge\");\n      return r ? String(r.status(cap,String(kind||\"\"))) : \"unavailable\";\n    },\n    request: function (kind) {\n      var r=raw(\"UbzNativePermissionBridge\");\n      if (!r) { return \"unavailable\"; }\n      r.request(cap,String(kind||\"\"));\n      return \"requested\";\n    }\n  };\n\n  window.UbuzimaNativeHealth = {\n    status: function () {\n      var r=raw(\"UbzNativeHealthBridge\");\n      return r ? String(r.status(cap)) : \"unavailable\";\n    },\n    sync: function () {\n      var r=raw(\"UbzNativeHealthBridge\");\n      if (!r) { return \"unavailable\"; }\n      r.sync(cap);\n      return \"started\";\n    }\n  };\n\n  var api = window.UbuzimaNative || {};\n  var pending = null;\n\n  window.addEventListener(\n    \"ubz:native-biometric-result\",\n    function (event) {\n      if (!pending) { return; }\n      var active = pending;\n      pending = null;\n      var detail = event && event.detail || {};\n      if (detail.success) {\n        active.resolve(detail);\n      } else {\n        active.reject(\n          new Error(\n            detail.message\n              || \"Authentication was not completed.\"\n          )\n        );\n      }\n    }\n  );\n\n  api.biometricStatus = function () {\n    var r=raw(\"UbzNativeBiometricBridge\");\n    if (!r) {\n      return Promise.resolve({\n        isAvailable:false,\n        available:false\n      });\n    }\n    try {\n      return Promise.resolve(\n        JSON.parse(String(r.status(cap)||\"{}\"))\n      );\n    } catch (_error) {\n      return Promise.resolve({\n        isAvailable:false,\n        available:false\n      });\n    }\n  };\n  api.authenticate = function (reason) {\n    return new Promise(function (resolve,reject) {\n      if (pending) {\n        reject(new Error(\"Authentication already in progress.\"));\n        return;\n      }\n      var r=raw(\"UbzNativeBiometricBridge\");\n      if (!r) {\n        reject(new Error(\"Secure unlock is unavailable.\"));\n        return;\n      }\n      var started=\"\";\n      try {\n        started=String(\n          r.authenticate(\n            cap,\n            String(reason||\"Unlock Sanaro+\")\n          )||\"\"\n        );\n      } catch (_error) {}\n      if (started!==\"started\") {\n        reject(new Error(\"Secure unlock is unavailable.\"));\n        return;\n      }\n      pending={resolve:resolve,reject:reject};\n    });\n  };\n  api.markAuthenticated = function () {\n    var r=raw(\"UbzNativeBiometricBridge\");\n    return !!r\n      && String(r.markAuthenticated(cap))===\"marked\";\n  };\n  api.clearAuthenticated = function () {\n    var r=raw(\"UbzNativeBiometricBridge\");\n    return !!r\n      && String(r.clearAuthenticated(cap))===\"cleared\";\n  };\n  window.UbuzimaNative=api;\n\n  [\n    \"ubz:native-vault-ready\",\n    \"ubz:native-data-ready\",\n    \"ubz:native-ux-ready\",\n    \"ubz:native-permission-bridge-ready\",\n    \"ubz:native-health-bridge-ready\",\n    \"ubz:native-biometric-ready\"\n  ].forEach(function (name) {\n    window.dispatchEvent(new CustomEvent(name));\n  });\n})("
                        + JSONObject.quote((String) capability) + ");", null);
                // Text zoom and colours are applied to this WebView directly, without searching
                // the view tree.
                applySystemDisplay(webView);
                // Marks the page as running in the native shell, unregisters every service worker
                // and deletes every Cache Storage entry. Errors inside the script are swallowed
                // and its result is discarded.
                webView.evaluateJavascript("(function () {\n  try {\n    localStorage.setItem('ubuzima.native.shell', 'tauri');\n    document.documentElement.setAttribute(\n      'data-ubuzima-native-shell',\n      'tauri'\n    );\n    window.__UBUZIMA_NATIVE_SHELL__ = {\n      name: 'tauri',\n      generation: 'r3',\n      platform: 'android',\n      pwa: false\n    };\n    window.__UBUZIMA_NATIVE_NO_PWA__ = true;\n    try {\n      if (\n        navigator.serviceWorker\n        && navigator.serviceWorker.getRegistrations\n      ) {\n        navigator.serviceWorker.getRegistrations().then(function (regs) {\n          regs.forEach(function (reg) {\n            try { reg.unregister(); } catch (_error) {}\n          });\n        });\n      }\n    } catch (_error) {}\n    try {\n      if (window.caches && caches.keys) {\n        caches.keys().then(function (keys) {\n          keys.forEach(function (key) {\n            try { caches.delete(key); } catch (_error) {}\n          });\n        });\n      }\n    } catch (_error) {}\n    return true;\n  } catch (_error) {\n    return false;\n  }\n}())", null);
                checkPageReady(webView, attempt);
                return;
            }
            // On later attempts the hardening block is skipped and only the readiness poll runs.
            checkPageReady(webView, attempt);
            return;
        }
        // Example: a test-host URL, or a portal URL whose path matches no app path, is redirected.
        // A WebView with a null URL or a non-portal URL keeps retrying instead.
        if (webView != null && url != null && (isTestHostUrl(url) || (StringsKt.startsWith(url, "https://portal.example", false) && !isAppUrl(url)))) {
            navigateToWorkspace(webView);
        } else if (attempt < MAX_ATTEMPTS) {
            // DelayedRetryTask carries the current attempt. Once attempt reaches MAX_ATTEMPTS, the
            // loop ends with the connection error overlay.
            mainHandler.postDelayed(new DelayedRetryTask(this, attempt, 2), READY_SETTLE_MS);
        } else {
            showError("Sanaro+ could not connect. Check your connection and try again.");
        }
    }

    /**
     * Follows the system night mode and font scale. In dark mode the window, status bar and
     * navigation bar take the colour (15, 23, 20); otherwise they are white, and dark bar icons
     * are used only in light mode.
     */
    public final void applySystemDisplay(WebView webView) {
        Configuration configuration = getResources().getConfiguration();
        // 48 is UI_MODE_NIGHT_MASK and 32 is UI_MODE_NIGHT_YES, so this is true only when night
        // mode is explicitly on.
        boolean dark = (configuration.uiMode & 48) == 32;
        int background = dark ? Color.rgb(15, 23, 20) : -1;
        getWindow().getDecorView().setBackgroundColor(background);
        getWindow().setStatusBarColor(background);
        getWindow().setNavigationBarColor(background);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, decorView);
        boolean lightBars = !dark;
        insetsController.setAppearanceLightStatusBars(lightBars);
        insetsController.setAppearanceLightNavigationBars(lightBars);
        float scaledFont = configuration.fontScale * 100.0f;
        // Math.round would turn NaN into 0, so NaN is rejected explicitly before rounding.
        if (Float.isNaN(scaledFont)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Example: fontScale 1.15 gives Math.round(115.0) = 115, which is then passed to RangesKt.coerceIn
        // with 80 and 200.
        int textZoom = RangesKt.coerceIn(Math.round(scaledFont), 80, 200);
        WebView target = webView;
        if (target == null) {
            View rootView = getWindow().getDecorView();
            target = findWebView(rootView);
        }
        // The setting is written and logged only when the zoom actually changes, so repeated calls
        // on resume and on configuration changes stay quiet.
        if (target != null && target.getSettings().getTextZoom() != textZoom) {
            target.getSettings().setTextZoom(textZoom);
            Log.i("UbuzimaNativeShell", "system-display fontScale=" + configuration.fontScale + " textZoom=" + textZoom + " dark=" + dark);
        }
    }

    /**
     * Calls restoreSession as soon as isPageReady passes. Otherwise it posts DelayedRetryTask
     * every 160 ms while attempt is below 90, and after that shows the loading error.
     */
    public final void checkPageReady(WebView webView, int attempt) {
        if (isPageReady(webView)) {
            restoreSession(webView);
            return;
        }
        if (attempt < 90) {
            mainHandler.postDelayed(new DelayedRetryTask(this, attempt, 0), READY_SETTLE_MS);
        } else {
            showError("Sanaro+ could not finish loading. Try again without leaving the app.");
        }
    }

    public final void navigateToWorkspace(WebView webView) {
        showLoading("Opening the approved Sanaro+ workspace…");
        // location.replace replaces the current history entry, so going back does not return to
        // the stray page. The target is the /app/mobile path with the release, shell and device
        // query parameters, and the script result goes to JsResultCallback(1, …).
        webView.evaluateJavascript("window.location.replace(" + JSONObject.quote("https://portal.example" + ("/app/mobile?native_release=" + "20260920r43") + "&ubuzima_shell=tauri&ubuzima_device=phone") + ");", new JsResultCallback(1, this));
    }

    /**
     * Decides how to reveal a ready page. Only the preview and two admin paths with a stored vault
     * session holding a non-blank token, access_token or accessToken need an unlock. For those, a
     * first-ever session is marked and trusted, an unlock under 60 s old is reused, devices with
     * no lock are relocked, and otherwise a gate prompt is shown.
     */
    public final void restoreSession(WebView webView) {
        String url = webView.getUrl();
        // Each break leaves this block and falls through to the no-session path at the end, which
        // clears the gate and the unlock time and hides the overlay.
        rememberedSession:
        {
            // Matches anywhere in the full URL, query included, unlike isAppUrl, which checks only
            // the path.
            if (url != null && (StringsKt.contains(url, "/admin-preview-cursor-91fc035-c7232639-20260912T213113Z/", false) || StringsKt.contains(url, "/admin/catalogue-intelligence/", false) || StringsKt.contains(url, "/admin/customer-orders/", false))) {
                String stored = getSharedPreferences("ubuzima_stage6_local_vault_v1", 0).getString("ubz.staff.session.current", null);
                // decryptVaultValue returns null on any failure, so a session that cannot be
                // decrypted counts as no session.
                String session = stored != null ? decryptVaultValue(stored) : null;
                if (session != null) {
                    try {
                        JSONObject sessionJson = new JSONObject(session);
                        // optString yields "" for a missing key, which isBlank treats like a blank
                        // token before the next field name is tried.
                        String token = sessionJson.optString("token");
                        if (StringsKt.isBlank(token)) {
                            String accessTokenSnake = sessionJson.optString("access_token");
                            if (StringsKt.isBlank(accessTokenSnake)) {
                                String accessTokenCamel = sessionJson.optString("accessToken");
                                if (StringsKt.isBlank(accessTokenCamel)) {
                                    break rememberedSession;
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                        break rememberedSession;
                    }
                    // The first session ever seen on this install is accepted without a prompt and
                    // becomes the baseline for the 60-second window.
                    if (!securityPrefs().getBoolean("seen_authenticated_session", false)) {
                        securityPrefs().edit().putBoolean("seen_authenticated_session", true).apply();
                        lastAuthenticatedAt = System.currentTimeMillis();
                        hideOverlay();
                        return;
                    }
                    // Example: an unlock 45000 ms ago is within 60000 ms, so the overlay is hidden
                    // without a prompt. A lastAuthenticatedAt of 0 always falls through to the
                    // next check.
                    if (lastAuthenticatedAt > 0L && System.currentTimeMillis() - lastAuthenticatedAt < 60000L) {
                        hideOverlay();
                        return;
                    }
                    // A device with neither a strong biometric nor a screen lock cannot be gated,
                    // so the stored tokens are cleared and the login page is loaded.
                    if (!canAuthenticate()) {
                        relockSession(webView);
                        return;
                    }
                    showLoading("Confirm your identity to continue…");
                    // promptBiometric returns false when a prompt is already in flight, no
                    // authenticator is available, or authenticate threw. In the last case it has
                    // already shown its own gate error, which this message then replaces.
                    if (!promptBiometric("Unlock your remembered Sanaro+ session", true)) {
                        showError("Secure unlock is unavailable. Use your device security or sign in again.");
                    }
                    return;
                }
            }
        }
        resumeGateRequired = false;
        lastAuthenticatedAt = 0L;
        hideOverlay();
    }

    public final void relockSession(WebView webView) {
        // Resets every unlock field first, so the next restoreSession after signing in again
        // starts from the first-session branch.
        securityPrefs().edit().putBoolean("seen_authenticated_session", false).apply();
        lastAuthenticatedAt = 0L;
        lastPausedAt = 0L;
        resumeGateRequired = false;
        // The script removes six token keys from both localStorage and sessionStorage, then
        // replaces the location with the portal login page tagged with from=native-relock and
        // reason=device-security-required.
        String script = "(function () {try {[\"ubuzima_admin_session\",\"ubuzima.token\",\"ubuzima.auth.token\",\"access_token\",\"ubz.customer.token\",\"ubuzima_admin_trusted_device_token\"].forEach(function (key) {try { localStorage.removeItem(key); } catch (_error) {}try { sessionStorage.removeItem(key); } catch (_error) {}});} catch (_error) {}window.location.replace(" + JSONObject.quote("https://portal.example/login/?from=native-relock&reason=" + Uri.encode("device-security-required")) + ");}())";
        showLoading("Secure sign-in required…");
        webView.evaluateJavascript(script, null);
    }

    /**
     * A null URL is never an app URL. Only the portal host itself counts, and the app paths are
     * looked for in the URL's path, not in its query.
     */
    public static boolean isAppUrl(String url) {
        String path = url != null && StringsKt.startsWith(url, "https://portal.example/", false) ? Uri.parse(url).getPath() : null;
        // Example: a portal URL whose path is /app/mobile matches, while one whose path is / and
        // whose query mentions /login/ does not.
        return path != null && (StringsKt.contains(path, "/admin-preview-cursor-91fc035-c7232639-20260912T213113Z/", false) || StringsKt.contains(path, "/mobile-auth-fast-r1/", false) || StringsKt.contains(path, "/login/", false) || StringsKt.contains(path, "/customer/", false) || StringsKt.contains(path, "/privacy/", false) || StringsKt.contains(path, "/admin/catalogue-intelligence/", false) || StringsKt.contains(path, "/admin/customer-orders/", false) || StringsKt.contains(path, "/app/mobile", false));
    }

    public static boolean isBlankUrl(String url) {
        // A null URL counts as blank, as do Chromium error pages, about:blank and inline HTML data
        // URLs; the prefix checks are case-sensitive.
        return url == null || StringsKt.startsWith(url, "chrome-error://", false) || StringsKt.startsWith(url, "about:blank", false) || StringsKt.startsWith(url, "data:text/html", false);
    }

    public static boolean isTestHostUrl(String url) {
        // The test-host prefix does not begin with the plain portal prefix, so the expression is
        // true exactly for URLs that begin with the test-host prefix. Every caller passes a
        // non-null URL.
        return (StringsKt.startsWith(url, "https://portal.example", false) || StringsKt.startsWith(url, "https://test.portal.example", false)) && !StringsKt.startsWith(url, "https://portal.example", false);
    }

    /**
     * Example: progress 90 with a non-blank title is ready, progress 90 with a blank or null title
     * is not, and progress 100 is ready whatever the title.
     */
    public static boolean isPageReady(WebView webView) {
        String url = webView.getUrl();
        if (!isAppUrl(url) || isBlankUrl(url)) {
            return false;
        }
        int progress = webView.getProgress();
        String title = webView.getTitle();
        String trimmedTitle = title != null ? StringsKt.trim(title).toString() : null;
        return progress >= 100 || (progress >= 85 && (trimmedTitle == null ? "" : trimmedTitle).length() > 0);
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null; every
     * caller uses this first match.
     */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                WebView found = findWebView(childAt);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Decrypts a "v1.<iv>.<ciphertext>" vault value; returns null when it cannot be read. */
    public static String decryptVaultValue(String value) {
        try {
            // split with limit 0 keeps every piece, so a value containing an extra dot has more
            // than three parts and returns null.
            List parts = StringsKt.split(value, new String[]{"."}, false, 0);
            if (parts.size() == 3 && "v1".equals(parts.get(0))) {
                byte[] iv = Base64.decode((String) parts.get(1), 2);
                byte[] ciphertext = Base64.decode((String) parts.get(2), 2);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // Mode 2 is DECRYPT_MODE with a 128-bit tag. doFinal throws when the tag check
                // fails, and that path ends in the logged null result.
                cipher.init(2, vaultKey(), new GCMParameterSpec(128, iv));
                byte[] plain = cipher.doFinal(ciphertext);
                Charset charset = Charsets.UTF_8;
                return new String(plain, charset);
            }
            return null;
        } catch (Throwable error) {
            Log.w("UbuzimaNativeShell", "native-local-vault-decrypt-failed", error);
            return null;
        }
    }

    /**
     * Returns null for unknown kinds, an empty array where the permission does not exist on this
     * SDK (activity before 29, notifications before 33, bluetooth before 31), and the manifest
     * permission names otherwise. The kind is trimmed and lower-cased with Locale.ROOT, so "
     * Camera " maps to CAMERA.
     */
    public static String[] permissionsForKind(String kind) {
        String normalized = StringsKt.trim(kind).toString().toLowerCase(Locale.ROOT);
        switch (normalized) {
            case "activity":
                if (Build.VERSION.SDK_INT >= 29) {
                    return new String[]{"android.permission.ACTIVITY_RECOGNITION"};
                }
                return new String[0];
            case "camera":
                return new String[]{"android.permission.CAMERA"};
            case "notifications":
                if (Build.VERSION.SDK_INT >= 33) {
                    return new String[]{"android.permission.POST_NOTIFICATIONS"};
                }
                return new String[0];
            case "microphone":
                return new String[]{"android.permission.RECORD_AUDIO"};
            case "location":
                return new String[]{"android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"};
            case "bluetooth":
                if (Build.VERSION.SDK_INT >= 31) {
                    return new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
                }
                return new String[0];
            default:
                break;
        }
        return null;
    }

    /** Loads the AES key from the Android keystore, creating it on first use. */
    public static SecretKey vaultKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance has to be loaded, with a null parameter, before keys can be
        // read from it.
        keyStore.load(null);
        Key existing = keyStore.getKey("ubuzima_stage6_local_vault_v1", null);
        if (existing instanceof SecretKey) {
            return (SecretKey) existing;
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 allows both encryption and decryption. Randomized encryption means the
        // keystore picks each IV itself, which is why encryptVaultValue reads it back with getIV.
        generator.init(new KeyGenParameterSpec.Builder("ubuzima_stage6_local_vault_v1", 3).setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build());
        SecretKey generated = generator.generateKey();
        return generated;
    }

    /** Accepts a bridge call only with the matching capability token from an approved page. */
    public static final boolean isCapabilityValid(MainActivity activity, String capability, WebView view) throws InterruptedException {
        Object expected = activity.bridgeCapability.getValue();
        // A token mismatch returns false at once without reading the page URL.
        if (capability.equals((String) expected)) {
            boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
            String currentUrl = null;
            if (onMainThread) {
                if (view != null) {
                    currentUrl = view.getUrl();
                }
            } else {
                // Off the main thread, the URL is read on the UI thread through
                // NativeBackgroundTask while this thread waits at most one second; a timeout
                // leaves the URL null and the call is rejected.
                AtomicReference<String> reference = new AtomicReference<>(null);
                CountDownLatch latch = new CountDownLatch(1);
                activity.runOnUiThread(new NativeBackgroundTask(reference, view, latch, 0));
                if (latch.await(1L, TimeUnit.SECONDS)) {
                    currentUrl = reference.get();
                }
            }
            // Example: with the correct token, a WebView on the portal root path still fails,
            // because / matches no app path; a null view also fails.
            if (currentUrl != null && StringsKt.startsWith(currentUrl, "https://portal.example", false) && isAppUrl(currentUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends success and the message, cut to 160 characters, as JSON to the WebView that holds the
     * biometric bridge via a UI-thread WebViewTask. Nothing is sent while that WebView is null.
     */
    public static final void postBiometricResult(MainActivity activity, boolean success, String message) {
        try {
            WebView view = activity.biometricWebView;
            if (view == null) {
                return;
            }
            JSONObject resultJson = new JSONObject();
            resultJson.put("success", success);
            resultJson.put("message", StringsKt.take(message, 160));
            String result = resultJson.toString();
            activity.runOnUiThread(new WebViewTask(view, result, 0));
        } catch (Throwable thrown) {
            // Checked exceptions from JSONObject.put leave this method unchanged through
            // sneakyThrow instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Produces "v1.<iv>.<ciphertext>" with both parts in NO_WRAP Base64 (flag 2), the format
     * decryptVaultValue splits on dots. Because the keystore generates a new IV on each call, the
     * same value encrypts to a different string every time.
     */
    public static final String encryptVaultValue(MainActivity activity, String value) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(1, vaultKey());
        byte[] bytes = value.getBytes(Charsets.UTF_8);
        byte[] ciphertext = cipher.doFinal(bytes);
        return "v1." + Base64.encodeToString(cipher.getIV(), 2) + "." + Base64.encodeToString(ciphertext, 2);
    }

    /**
     * The first call creates the NativeLocalDatabase through the lazy factory; later calls return
     * the same instance.
     */
    public static final NativeLocalDatabase nativeDatabase(MainActivity activity) {
        return (NativeLocalDatabase) activity.nativeDatabase.getValue();
    }

    /** Lower-case hex identifiers of 8 to 64 characters. */
    public static final String normalizeHexKey(MainActivity activity, String raw) {
        // Input is trimmed and lower-cased first, so " ABCDEF12 " normalizes to "abcdef12". Seven
        // characters, 65 characters or any non-hex character return null.
        String normalized = StringsKt.trim(raw).toString().toLowerCase(Locale.ROOT);
        int length = normalized.length();
        if (8 <= length && length < 65) {
            Pattern pattern = Pattern.compile("[a-f0-9]+");
            if (pattern.matcher(normalized).matches()) {
                return normalized;
            }
        }
        return null;
    }

    /** Only customer, reference and the current staff keys may be stored in the vault. */
    public static final String normalizeVaultKey(MainActivity activity, String raw) {
        // The trimmed key, with its case kept, must be 1–96 characters drawn from letters, digits
        // and . _ : -. Example: "ubz.customer.profile" passes, while "ubz.staff.session.old" fails
        // because only the two exact staff keys are allowed.
        String trimmed = StringsKt.trim(raw).toString();
        int length = trimmed.length();
        if (1 <= length && length < 97) {
            Pattern pattern = Pattern.compile("[A-Za-z0-9._:-]+");
            if (pattern.matcher(trimmed).matches() && (StringsKt.startsWith(trimmed, "ubz.customer.", false) || StringsKt.startsWith(trimmed, "ubz.reference.", false)
                    || trimmed.equals("ubz.staff.session.current") || trimmed.equals("ubz.staff.trusted-device.current"))) {
                return trimmed;
            }
        }
        return null;
    }

    /**
     * Starts the prompt only when none is in flight, an authenticator exists and the prompt was
     * created in onCreate. The fields are set before authenticate so that the callback and onPause
     * see the new mode. If authenticate throws, promptInFlight is reset, and a gate prompt re-arms
     * resumeGateRequired and shows an error.
     */
    public final boolean promptBiometric(String reason, boolean gate) {
        if (!promptInFlight && canAuthenticate()) {
            BiometricPrompt prompt = biometricPrompt;
            if (prompt != null) {
                Pattern pattern = Pattern.compile("\\s+");
                String collapsed = pattern.matcher(reason).replaceAll(" ");
                // The reason has its whitespace collapsed, is trimmed and cut to 100 characters,
                // and becomes the subtitle; a blank reason falls back to the title text.
                String trimmed = StringsKt.take(StringsKt.trim(collapsed).toString(), 100);
                String subtitle = StringsKt.isBlank(trimmed) ? "Unlock Sanaro+" : trimmed;
                BiometricPrompt.PromptInfo.Builder promptInfo = new BiometricPrompt.PromptInfo.Builder();
                promptInfo.setTitle("Unlock Sanaro+");
                promptInfo.setSubtitle(subtitle);
                promptInfo.setConfirmationRequired(false);
                if (Build.VERSION.SDK_INT >= 30) {
                    // 32783 is BIOMETRIC_STRONG (15) plus DEVICE_CREDENTIAL (32768), which must
                    // not have a negative button. Older devices with a screen lock use
                    // setDeviceCredentialAllowed; the remaining case allows strong biometrics only
                    // and needs the Cancel button.
                    promptInfo.setAllowedAuthenticators(32783);
                } else if (isDeviceSecure()) {
                    promptInfo.setDeviceCredentialAllowed(true);
                } else {
                    promptInfo.setAllowedAuthenticators(15);
                    promptInfo.setNegativeButtonText("Cancel");
                }
                biometricMode = gate ? "gate" : "bridge";
                resumeGateRequired = gate;
                promptInFlight = true;
                lastPausedAt = 0L;
                try {
                    prompt.authenticate(promptInfo.build());
                    return true;
                } catch (Throwable error) {
                    // Only the in-flight flag is rolled back, so biometricMode keeps the value
                    // just set.
                    promptInFlight = false;
                    if (gate) {
                        resumeGateRequired = true;
                        showError("Secure unlock is temporarily unavailable. Try again.");
                    }
                    Log.w("UbuzimaNativeShell", "native-biometric-prompt-failed", error);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True when a strong biometric is usable (result 0) or, failing that, when the device has a
     * PIN, pattern or password. An exception from BiometricManager falls back to the keyguard
     * check.
     */
    public final boolean canAuthenticate() {
        try {
            if (BiometricManager.from(this).canAuthenticate(15) == 0) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        if (!isDeviceSecure()) {
            return false;
        }
        return true;
    }

    /**
     * Fires ubz:native-permission-result with kind and status in its detail. Both strings pass
     * through JSONObject.quote, so they are valid JavaScript literals. With no WebView the result
     * is dropped.
     */
    public final void dispatchPermissionResult(String kind, String status) {
        View decorView = getWindow().getDecorView();
        WebView view = findWebView(decorView);
        if (view == null) {
            return;
        }
        view.evaluateJavascript("window.dispatchEvent(new CustomEvent('ubz:native-permission-result',{detail:{kind:"
                + JSONObject.quote(kind) + ",status:" + JSONObject.quote(status) + "}}));", null);
    }

    /**
     * Converts dp to pixels by screen density, truncating: 9 dp at density 2.625 gives 23 px.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Cancels the pending auto-hide, then fades the overlay to alpha 0 over 170 ms and runs
     * MainActivityTaskRunnable(…, 6) at the end. Without an overlay, only the cancellation
     * happens.
     */
    public final void hideOverlay() {
        mainHandler.removeCallbacks(hideOverlayTask);
        View overlay = this.overlayView;
        if (overlay != null) {
            ViewPropertyAnimator animator = overlay.animate();
            if (animator != null) {
                ViewPropertyAnimator faded = animator.alpha(0.0F);
                if (faded != null) {
                    ViewPropertyAnimator timed = faded.setDuration(170L);
                    if (timed != null) {
                        ViewPropertyAnimator withEnd = timed.withEndAction(new MainActivityTaskRunnable(this, 6));
                        if (withEnd != null) {
                            withEnd.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds NativeBiometricBridge once per WebView. biometricWebView changes only on success, so a
     * failed add is tried again by the next caller and postBiometricResult keeps targeting the
     * previous WebView.
     */
    public final void installBiometricBridge(WebView webView) {
        if (biometricWebView == webView) {
            return;
        }
        try {
            webView.addJavascriptInterface(new NativeBiometricBridge(), JS_INTERFACE);
            biometricWebView = webView;
            Log.i("UbuzimaNativeShell", "native-biometric-bridge-ready");
            return;
        } catch (Throwable error) {
            Log.w("UbuzimaNativeShell", "native-biometric-bridge-failed", error);
            return;
        }
    }

    /**
     * Replaces any existing overlay with a new one that covers the whole content view at 20 dp
     * elevation, so it draws above the WebView. Being clickable and focusable, it takes the
     * touches meant for the page.
     */
    public final void showOverlay() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        FrameLayout existing = this.overlayView;
        if (existing != null) {
            try {
                content.removeView(existing);
            } catch (Throwable ignored) {
            }
        }
        FrameLayout overlay = new FrameLayout(this);
        overlay.setBackgroundColor(Color.rgb(238, 243, 240));
        overlay.setClickable(true);
        overlay.setFocusable(true);
        overlay.setElevation(dp(20));
        GradientDrawable pillBackground = new GradientDrawable();
        pillBackground.setShape(0);
        // A 999 dp radius exceeds half the pill's height, so both ends are drawn fully rounded.
        pillBackground.setCornerRadius(dp(999));
        pillBackground.setColor(Color.argb(250, 255, 255, 255));
        pillBackground.setStroke(dp(1), Color.argb(24, 26, 57, 47));
        LinearLayout pill = new LinearLayout(this);
        pill.setOrientation(0);
        pill.setGravity(16);
        pill.setPadding(dp(9), dp(7), dp(11), dp(7));
        pill.setBackground(pillBackground);
        pill.setElevation(dp(8));
        ImageView logo = new ImageView(this);
        logo.setImageResource(2131230973);
        logo.setContentDescription("Sanaro+");
        logo.setAdjustViewBounds(true);
        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logo.setPadding(0, 0, 0, 0);
        ProgressBar spinner = new ProgressBar(this);
        spinner.setIndeterminate(true);
        TextView message = new TextView(this);
        message.setText(getString(2131755199));
        message.setTextSize(11.0F);
        message.setTextColor(Color.rgb(78, 102, 93));
        message.setGravity(16);
        message.setMaxLines(2);
        ViewGroup.MarginLayoutParams logoParams = new LinearLayout.LayoutParams(dp(146), dp(40));
        logoParams.setMarginEnd(dp(9));
        pill.addView(logo, logoParams);
        ViewGroup.MarginLayoutParams spinnerParams = new LinearLayout.LayoutParams(dp(20), dp(20));
        spinnerParams.setMarginEnd(dp(8));
        pill.addView(spinner, spinnerParams);
        pill.addView(message, new LinearLayout.LayoutParams(0, -2, 1.0F));
        Button retry = new Button(this);
        retry.setText(getString(2131755201));
        retry.setTextSize(11.0F);
        retry.setVisibility(8);
        retry.setAllCaps(false);
        retry.setOnClickListener(new IndexedClickListener(0, this));
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(1);
        column.setGravity(1);
        column.addView(pill, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(dp(110), dp(40));
        retryParams.topMargin = dp(10);
        column.addView(retry, retryParams);
        FrameLayout.LayoutParams columnParams = new FrameLayout.LayoutParams(dp(330), -2);
        // 49 is Gravity.TOP | CENTER_HORIZONTAL, which places the 330 dp column at the top centre,
        // 22 dp down.
        columnParams.gravity = 49;
        columnParams.topMargin = dp(22);
        columnParams.leftMargin = dp(16);
        columnParams.rightMargin = dp(16);
        overlay.addView(column, columnParams);
        content.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
        // The views are stored only after the overlay is attached; showLoading and showError reach
        // them through these fields.
        this.overlayView = overlay;
        loadingText = message;
        retryButton = retry;
        loadingSpinner = spinner;
    }

    /**
     * Once-per-WebView install, the same as for the biometric bridge, followed by the
     * ubz:native-vault-ready event.
     */
    public final void installVaultBridge(WebView webView) {
        if (vaultWebView == webView) {
            return;
        }
        try {
            webView.addJavascriptInterface(new NativeVaultBridge(), VAULT_JS_INTERFACE);
            vaultWebView = webView;
            webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('ubz:native-vault-ready'));", null);
            Log.i("UbuzimaNativeShell", "native-local-vault-ready");
            return;
        } catch (Throwable error) {
            Log.w("UbuzimaNativeShell", "native-local-vault-failed", error);
            return;
        }
    }

    /**
     * True only when the keyguard service reports a PIN, pattern or password; a missing service or
     * any exception gives false.
     */
    public final boolean isDeviceSecure() {
        try {
            Object systemService = getSystemService("keyguard");
            KeyguardManager manager;
            if (systemService instanceof KeyguardManager) {
                manager = (KeyguardManager) systemService;
            } else {
                manager = null;
            }
            if (manager != null && manager.isDeviceSecure()) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Private preferences (mode 0) holding the seen_authenticated_session flag that
     * restoreSession, the bridges and the prompt callback read and write.
     */
    public final SharedPreferences securityPrefs() {
        return getSharedPreferences("ubuzima_stage6_security", 0);
    }

    /**
     * Removing hideOverlayTask first means a timer armed by an earlier showError cannot hide this
     * loading state. The overlay is then shown with the spinner and message, and the retry button
     * is hidden.
     */
    public final void showLoading(String message) {
        mainHandler.removeCallbacks(hideOverlayTask);
        if (this.overlayView == null) {
            showOverlay();
        }
        View overlay = this.overlayView;
        if (overlay != null) {
            overlay.setVisibility(0);
        }
        TextView textView = loadingText;
        if (textView != null) {
            textView.setText(message);
        }
        View spinner = loadingSpinner;
        if (spinner != null) {
            spinner.setVisibility(0);
        }
        View retry = retryButton;
        if (retry == null) {
            return;
        }
        retry.setVisibility(8);
    }

    /**
     * Works through generic erasure: the cast to T is unchecked, so any Throwable, checked or not,
     * is thrown as it is, without being declared or wrapped. The RuntimeException return type only
     * lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
