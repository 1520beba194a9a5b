/*
 * Drives MainActivity's script bridges, its unlock gates and its system prompts under Robolectric,
 * calling each bridge object just as the page's script would. start builds and shows the activity,
 * waits for the loading overlay to go, reads the capability token and closes any dialogs, so each
 * test that calls it begins with a revealed page and no open prompt. Bridge calls go through
 * HostSide.fromPage, and answers to system prompts go through HostSide.perform. Anything the
 * activity sends back to the page is read from the last script ShadowLoadedWebView recorded,
 * through eventDetail. Time-based gates are triggered by moving the activity's stored timestamps
 * back, not by waiting.
 */
package com.cyravel.app;

import static com.cyravel.app.ShellStartTest.advance;
import static com.cyravel.app.HostSide.fromPage;
import static com.cyravel.app.ShellStartTest.runUntil;
import static com.cyravel.app.ShellStartTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The page's bridges, gates and prompts of MainActivity. Each bridge is the object MainActivity
 * added to its WebView, called as the page's script calls it (from another thread, with the
 * capability token, while the WebView shows an approved app URL).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLoadedWebView.class, ShadowHealthConnectService.class})
public class ShellBridgesTest {
    // Loaded in the staff-session test so that ux.begin runs while this page, not the app URL, is
    // showing.
    private static final String STAFF_URL = "https://portal.example/admin/customer-orders/";

    // Set only by tests that build MainActivity themselves; close() shuts it after each test.
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    // The capability token read in start; it stays null in tests that never call start.
    private String cap;

    // Runs before every test, and so before any activity is built, so the activity's start-up
    // already sees what HostSide installs.
    @Before
    public void host() {
        HostSide.install();
    }

    @After
    public void close() {
        // The recovery and rationale tests never set this field; they close their own controllers
        // through try-with-resources.
        if (controller != null) {
            controller.close();
        }
    }

    private void start() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Keeps moving the main looper until the overlay is gone, failing after 15 seconds of real
        // time.
        runUntil(() -> activity.overlayView.getVisibility() == View.GONE, 15000);
        // Read only after the reveal, once the bridges are in place, so each bridge call in a test
        // can pass this token.
        cap = (String) activity.bridgeCapability.getValue();
        // Dialogs shown during start-up are closed so that later dialog assertions see only what
        // the test itself caused.
        dismissDialogs();
    }

    private void dismissDialogs() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Clears ShadowDialog's record as well, so getLatestDialog and getShownDialogs start
        // empty.
        ShadowDialog.reset();
    }

    @SuppressWarnings("unchecked")
    private <T> T bridge(String name) {
        // Works because both test classes register ShadowLoadedWebView for WebView; the unchecked
        // cast means a wrong declared type only fails, with ClassCastException, where the caller
        // assigns the result.
        ShadowLoadedWebView page = Shadow.extract(webView(activity));
        return (T) page.getJavascriptInterface(name);
    }

    private ShadowLoadedWebView page() {
        return Shadow.extract(webView(activity));
    }

    /** A device with no usable biometric and no secure lock screen. */
    private void deviceCannotAuthenticate() {
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
    }

    @Test
    public void vaultStoresOnlyTheEncryptedFormAndRefusesBadCalls() throws Exception {
        start();
        MainActivity.NativeVaultBridge vault = bridge("UbzNativeVaultBridge");
        assertEquals("ready", fromPage(() -> vault.status(cap)));
        assertEquals("saved", fromPage(() -> vault.save(cap, " ubz.customer.profile ", "{\"name\":\"Grace\"}")));
        // Reads the preferences file directly to check the stored form: it starts with "v1." and
        // does not hold the plain value.
        String stored = activity.getSharedPreferences("ubuzima_stage6_local_vault_v1", 0).getString("ubz.customer.profile", null);
        assertTrue(stored.startsWith("v1.") && !stored.contains("Grace"));
        assertEquals("{\"name\":\"Grace\"}", fromPage(() -> vault.load(cap, "ubz.customer.profile")));
        assertEquals("removed", fromPage(() -> vault.remove(cap, "ubz.customer.profile")));
        // After removal, load answers with an empty string rather than null.
        assertEquals("", fromPage(() -> vault.load(cap, "ubz.customer.profile")));

        // This staff-session key is refused as invalid-key, while the customer keys above are
        // accepted.
        assertEquals("invalid-key", fromPage(() -> vault.save(cap, "ubz.staff.session.old", "x")));
        // 1,048,577 characters; each é takes two bytes in UTF-8, so the value is 2,097,154 bytes,
        // and the bridge answers too-large.
        String tooLarge = "é".repeat(1048577);
        assertEquals("too-large", fromPage(() -> vault.save(cap, "ubz.customer.big", tooLarge)));
        // A wrong token is denied even though the key and value are valid.
        assertEquals("denied", fromPage(() -> vault.save("not-the-token", "ubz.customer.profile", "x")));
        // Loading another host through the shadow counts as fully loaded, and from then on the
        // correct token is denied too.
        webView(activity).loadUrl("https://elsewhere.example/app/mobile");
        assertEquals("denied", fromPage(() -> vault.status(cap)));
        // A host that only begins with the app's host name, with the app path placed in its query,
        // is also denied, so the host is matched as a whole.
        webView(activity).loadUrl("https://portal.example.evil.test/?next=/app/mobile");
        assertEquals("denied", fromPage(() -> vault.status(cap)));
    }

    @Test
    public void dataCacheKeepsEncryptedEntriesAndPrunesExpiredOnes() throws Exception {
        start();
        MainActivity.NativeDataBridge data = bridge("UbzNativeDataBridge");
        long now = System.currentTimeMillis();
        assertEquals("ready", fromPage(() -> data.status(cap)));
        assertEquals("saved", fromPage(() -> data.put(cap, "ABCDEF12", "0000aaaa", "{\"stock\":12}", now + 60000, now + 120000)));
        JSONObject hit = new JSONObject(fromPage(() -> data.get(cap, "abcdef12", "0000AAAA")));
        assertEquals("{\"stock\":12}", hit.getString("payload"));
        // The fifth put argument comes back as expiresAt.
        assertEquals(now + 60000, hit.getLong("expiresAt"));
        // Reads the database table directly to confirm the payload is stored with a "v1." prefix
        // and without its plain text.
        try (Cursor row = MainActivity.nativeDatabase(activity).getReadableDatabase().rawQuery("SELECT payload FROM cache_entries", null)) {
            assertTrue(row.moveToFirst() && row.getString(0).startsWith("v1.") && !row.getString(0).contains("stock"));
        }
        // A scope with characters that are not hex is refused before anything is stored.
        assertEquals("invalid-scope", fromPage(() -> data.put(cap, "not-hex!", "0000aaaa", "x", now + 60000, now + 120000)));
        assertEquals("invalid-expiry", fromPage(() -> data.put(cap, "abcdef12", "0000bbbb", "x", now + 60000, now + 59999)));

        // An entry past its stale time is pruned on the next save; the rest is capped at 30 rows.
        long soon = System.currentTimeMillis();
        assertEquals("saved", fromPage(() -> data.put(cap, "abcdef12", "0000cccc", "old", soon + 400, soon + 500)));
        // A real sleep, because the entry's times were taken from System.currentTimeMillis and
        // moving the looper's clock would not pass them.
        Thread.sleep(600);
        assertEquals("saved", fromPage(() -> data.put(cap, "abcdef12", "0000dddd", "new", soon + 60000, soon + 60000)));
        assertEquals("", fromPage(() -> data.get(cap, "abcdef12", "0000cccc")));
        assertEquals(2, (int) fromPage(() -> data.count(cap)));
        long later = System.currentTimeMillis();
        for (int i = 0; i < 31; i++) {
            // Gives eight-digit hex keys, from 10000000 to 1000001e.
            String key = String.format("%08x", 0x10000000 + i);
            assertEquals("saved", fromPage(() -> data.put(cap, "12345678", key, "row", later + 60000, later + 60000)));
        }
        // count takes no scope, so it counts every row: 2 + 31 = 33 rows, capped to 30.
        assertEquals(30, (int) fromPage(() -> data.count(cap)));
        assertEquals("cleared", fromPage(() -> data.clearScope(cap, "12345678")));
        // Zero after clearing a single scope means the cap had already dropped the two abcdef12
        // rows, leaving only rows of scope 12345678.
        assertEquals(0, (int) fromPage(() -> data.count(cap)));
        // A wrong token gives -1 rather than a row count.
        assertEquals(-1, (int) fromPage(() -> data.count("not-the-token")));
    }

    @Test
    public void permissionBridgeAsksAndSendsTheResultEvent() throws Exception {
        start();
        MainActivity.NativePermissionBridge permissions = bridge("UbzNativePermissionBridge");
        // A kind the bridge does not know is reported as unsupported, not as not-granted.
        assertEquals("not-granted", fromPage(() -> permissions.status(cap, "camera")));
        assertEquals("unsupported", fromPage(() -> permissions.status(cap, "contacts")));
        // request returns nothing, so the lambda returns null to fit fromPage.
        fromPage(() -> {
            // The padded, capitalised kind becomes camera in both the permission asked for and the
            // event sent back.
            permissions.request(cap, " Camera ");
            return null;
        });
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6421, asked.requestCode);
        assertEquals(List.of("android.permission.CAMERA"), List.of(asked.requestedPermissions));
        // Answers the system permission dialog as the person would; the result reaches the page as
        // the script checked next.
        HostSide.perform(activity, "allow");
        assertEquals("window.dispatchEvent(new CustomEvent('ubz:native-permission-result',{detail:{kind:\"camera\",status:\"granted\"}}));",
                page().getLastEvaluatedJavascript());
        assertEquals("granted", fromPage(() -> permissions.status(cap, "camera")));
    }

    @Test
    public void healthBridgeReadsTheLatestRecordsAfterPermission() throws Exception {
        // Installed before start so that the health service is already present when the activity
        // is built.
        ShadowHealthConnectService.install(HostSide.healthRecords());
        start();
        MainActivity.NativeHealthBridge health = bridge("UbzNativeHealthBridge");
        assertEquals("available", fromPage(() -> health.status(cap)));
        fromPage(() -> {
            health.sync(cap);
            return null;
        });
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6422, asked.requestCode);
        // Five permissions are asked for, one for each of the five metrics checked below.
        assertEquals(5, asked.requestedPermissions.length);
        // The person refuses: nothing is read.
        HostSide.perform(activity, "deny");
        // Lets the posted result reach the page before its script is read.
        advance(10);
        JSONObject refused = eventDetail("ubz:native-health-sync-result");
        assertEquals("denied", refused.getString("status"));

        // After a refusal, a second sync asks again; the allow answer below goes to this new
        // request.
        fromPage(() -> {
            health.sync(cap);
            return null;
        });
        HostSide.perform(activity, "allow");
        advance(10);
        JSONObject detail = eventDetail("ubz:native-health-sync-result");
        assertEquals("ok", detail.getString("status"));
        JSONArray entries = detail.getJSONArray("entries");
        assertEquals(5, entries.length());
        // The entries are indexed by metric_code, because the test does not depend on their order.
        JSONObject byCode = new JSONObject();
        for (int i = 0; i < entries.length(); i++) {
            byCode.put(entries.getJSONObject(i).getString("metric_code"), entries.getJSONObject(i));
        }
        assertEquals(4200, byCode.getJSONObject("steps").getDouble("numeric_value"), 0);
        assertEquals(72, byCode.getJSONObject("heart_rate_bpm").getDouble("numeric_value"), 0);
        assertEquals(118, byCode.getJSONObject("blood_pressure").getDouble("numeric_value"), 0.01);
        // Blood pressure carries a second reading in secondary_value, next to numeric_value.
        assertEquals(76, byCode.getJSONObject("blood_pressure").getDouble("secondary_value"), 0.01);
        assertEquals(5.4, byCode.getJSONObject("blood_glucose_mmol_l").getDouble("numeric_value"), 0.01);
        assertEquals(61.5, byCode.getJSONObject("weight_kg").getDouble("numeric_value"), 0.01);
    }

    // Cuts the event's detail object out of the last script sent to the page.
    private JSONObject eventDetail(String event) throws Exception {
        String script = page().getLastEvaluatedJavascript();
        assertTrue(script, script.contains(event));
        // indexOf plus 8 skips "{detail:" and lastIndexOf stops before the brace that closes it;
        // for the permission event this leaves {kind:"camera",status:"granted"}, whose unquoted
        // names org.json accepts.
        return new JSONObject(script.substring(script.indexOf("{detail:") + 8, script.lastIndexOf("}));")));
    }

    @Test
    public void biometricBridgePromptsAndReportsTheAnswer() throws Exception {
        start();
        MainActivity.NativeBiometricBridge biometric = bridge("UbzNativeBiometricBridge");
        assertTrue(new JSONObject(fromPage(() -> biometric.status(cap))).getBoolean("available"));
        // A reason with extra spaces and a line break still starts the prompt.
        assertEquals("started", fromPage(() -> biometric.authenticate(cap, "  Confirm \n payment ")));
        assertTrue(activity.promptInFlight);
        HostSide.perform(activity, "fingerprint");
        advance(10);
        assertTrue(eventDetail("ubz:native-biometric-result").getBoolean("success"));
        assertFalse(activity.promptInFlight);
        assertEquals("marked", fromPage(() -> biometric.markAuthenticated(cap)));
        assertTrue(activity.securityPrefs().getBoolean("seen_authenticated_session", false));
        assertEquals("cleared", fromPage(() -> biometric.clearAuthenticated(cap)));
        // Reading with a default of true and getting false shows the flag is stored as false, not
        // removed.
        assertFalse(activity.securityPrefs().getBoolean("seen_authenticated_session", true));
        // A wrong token is denied before the flag is touched.
        assertEquals("denied", fromPage(() -> biometric.markAuthenticated("not-the-token")));
    }

    @Test
    public void rememberedStaffSessionIsGatedAfterAMinuteAndRelockedWithoutDeviceSecurity() throws Exception {
        start();
        MainActivity.NativeVaultBridge vault = bridge("UbzNativeVaultBridge");
        MainActivity.NativeUxBridge ux = bridge("UbzNativeUxBridge");
        // Stores a remembered staff session, so the gate checks apply to the staff page loaded
        // next.
        fromPage(() -> vault.save(cap, "ubz.staff.session.current", "{\"token\":\"staff-token\"}"));
        webView(activity).loadUrl(STAFF_URL);
        // First sighting: accepted without a prompt.
        fromPage(() -> ux.begin(cap, "Opening orders"));
        // Two seconds of looper time let the begin call and the gate run to their end.
        advance(2000);
        assertEquals(View.GONE, activity.overlayView.getVisibility());
        assertFalse(activity.promptInFlight);
        // Within the minute after an unlock the page opens again without a prompt.
        fromPage(() -> ux.begin(cap, "Opening orders"));
        advance(2000);
        assertEquals(View.GONE, activity.overlayView.getVisibility());
        assertFalse(activity.promptInFlight);
        // A minute later (the app reads the wall clock) the gate asks; a cancelled prompt keeps the
        // page covered, and retry asks again.
        activity.lastAuthenticatedAt -= 60000;
        fromPage(() -> ux.begin(cap, "Opening orders"));
        advance(2000);
        assertTrue(activity.promptInFlight);
        HostSide.perform(activity, "cancel");
        advance(10);
        // After a cancel, the overlay stays up with the unlock message and the page stays covered.
        assertEquals("Unlock Sanaro+ to continue.", activity.loadingText.getText().toString());
        activity.retryButton.performClick();
        assertTrue(activity.promptInFlight);
        HostSide.perform(activity, "fingerprint");
        // 300 ms lets the overlay's hide run before its visibility is checked.
        advance(300);
        assertEquals(View.GONE, activity.overlayView.getVisibility());
        // Without device security the remembered session is signed out instead.
        deviceCannotAuthenticate();
        // The minute is moved back again, so the gate applies once more, now on a device that
        // cannot authenticate.
        activity.lastAuthenticatedAt -= 60000;
        fromPage(() -> ux.begin(cap, "Opening orders"));
        advance(2000);
        assertEquals("Secure sign-in required…", activity.loadingText.getText().toString());
        // The page is told to relock through a script that names native-relock.
        assertTrue(page().getLastEvaluatedJavascript().contains("native-relock"));
    }

    @Test
    public void returningAfterAMinuteAwayAsksThePageAndPrompts() {
        start();
        controller.pause();
        // A minute away (the app reads the wall clock).
        activity.lastPausedAt -= 61000;
        controller.resume();
        advance(400);
        // On resume the activity first asks the page, through a script that names
        // ubz.customer.token.
        String check = page().getLastEvaluatedJavascript();
        assertTrue(check, check.contains("ubz.customer.token"));
        // Answering the script's callback with "true", as the page would, is what opens the
        // prompt.
        page().getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertTrue(activity.promptInFlight);
        assertEquals("Confirm your identity to continue…", activity.loadingText.getText().toString());
    }

    @Test
    public void uxBridgeShowsWorkAndOpensOnlyAllowedLinks() throws Exception {
        start();
        MainActivity.NativeUxBridge ux = bridge("UbzNativeUxBridge");
        // Leading and trailing space is dropped and inner runs of spaces and line breaks collapse
        // to one space.
        assertEquals("shown", fromPage(() -> ux.begin(cap, "  Saving \n  the order ")));
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
        assertEquals("Saving the order", activity.loadingText.getText().toString());
        // Text that is only spaces falls back to the default "Working…" message.
        fromPage(() -> ux.begin(cap, "   "));
        assertEquals("Working…", activity.loadingText.getText().toString());
        assertEquals("hidden", fromPage(() -> ux.end(cap)));
        // The overlay is hidden only after the looper has moved on 300 ms.
        advance(300);
        assertEquals(View.GONE, activity.overlayView.getVisibility());

        assertEquals("opened", fromPage(() -> ux.openExternal(cap, "HTTPS://maps.google.com/?q=Kigali")));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("HTTPS://maps.google.com/?q=Kigali", opened.getDataString());
        // A host that only begins with an allowed host name is blocked.
        assertEquals("blocked", fromPage(() -> ux.openExternal(cap, "https://maps.google.com.evil.example/")));
        assertEquals("blocked", fromPage(() -> ux.openExternal(cap, "javascript:alert(1)")));
        // Text with no scheme is reported as invalid-url rather than blocked.
        assertEquals("invalid-url", fromPage(() -> ux.openExternal(cap, "no scheme")));
        // None of the refused calls started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updatePromptIsShownOncePerVersionAndUpdateNowOpensTheDownload() {
        // inProgress is static, so this waits out any check an earlier test in the same process
        // left running.
        runUntil(() -> !NativeUpdateManager.inProgress.get(), 10000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The check started by the new activity runs in the background; this waits until it shows
        // its dialog.
        runUntil(() -> ShadowDialog.getLatestDialog() != null, 15000);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Mediora+ 3.4.3 is available", shadowOf(prompt).getTitle().toString());
        Button later = prompt.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Later", later.getText().toString());
        later.performClick();
        advance(10);
        android.content.SharedPreferences prefs = activity.getSharedPreferences("ubuzima.native.update", 0);
        // Tapping Later stores the offered version as the last one prompted.
        assertEquals(2026121601L, prefs.getLong("last_prompted_version", 0));
        ShadowDialog.reset();

        // Within six hours no check runs; after that the same version is not prompted again.
        NativeUpdateManager.checkForUpdates(activity);
        // Right after the call, inProgress is still false, so no check started while the last
        // check time was recent.
        assertFalse(NativeUpdateManager.inProgress.get());
        // Removing the last check time lets the next call run a real check.
        prefs.edit().remove("last_check_epoch_ms").commit();
        NativeUpdateManager.checkForUpdates(activity);
        runUntil(() -> !NativeUpdateManager.inProgress.get(), 10000);
        advance(10);
        // The check ran, but no dialog appears, because the version equals the last one prompted.
        assertNull(ShadowDialog.getLatestDialog());

        // Two checks at once make one request and one prompt; Update now opens the download.
        prefs.edit().remove("last_check_epoch_ms").remove("last_prompted_version").commit();
        NativeUpdateManager.checkForUpdates(activity);
        NativeUpdateManager.checkForUpdates(activity);
        runUntil(() -> !NativeUpdateManager.inProgress.get(), 10000);
        advance(10);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(10);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://examplehealth.example/downloads/examplehealth-android-3.4.3.apk", download.getDataString());
        assertTrue(download.hasCategory(Intent.CATEGORY_BROWSABLE));
        // Update now records the prompted version as well.
        assertEquals(2026121601L, prefs.getLong("last_prompted_version", 0));
    }

    @Test
    public void backGoesToThePageFirstAndDisplayFollowsTheSystem() {
        start();
        // Back first sends the page a script; its callback decides what happens next.
        activity.getOnBackPressedDispatcher().onBackPressed();
        page().getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        page().getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(activity.isFinishing());

        Configuration night = new Configuration(activity.getResources().getConfiguration());
        // Night mode together with font scale 1.3 is expected to give a dark window background and
        // a text zoom of 1.3 × 100 = 130.
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        night.fontScale = 1.3f;
        controller.configurationChange(night);
        assertEquals(Color.rgb(15, 23, 20), ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(130, webView(activity).getSettings().getTextZoom());
    }

    @Test
    public void recoveryScreenRelaunchesTheShell() {
        // The recovery screen is opened with a reason extra, as after a renderer crash.
        Intent crashed = new Intent(RuntimeEnvironment.getApplication(), NativeRecoveryActivity.class)
                .putExtra("ubuzima_recovery_reason", "renderer-gone");
        try (ActivityController<NativeRecoveryActivity> recovery = Robolectric.buildActivity(NativeRecoveryActivity.class, crashed).setup()) {
            NativeRecoveryActivity screen = recovery.get();
            List<String> texts = HostSide.texts(screen.getWindow().getDecorView());
            assertEquals(screen.getString(R.string.recovery_screen_title), texts.get(0));
            // Nothing is started at once; the relaunch comes only after the looper moves 900 ms.
            assertNull(shadowOf(screen).getNextStartedActivity());
            advance(900);
            Intent relaunch = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
            // The relaunch must carry exactly these two flags and no others.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.getFlags());
            // A further 500 ms finishes the screen, and ShadowProcess records that the process was
            // killed.
            advance(500);
            assertTrue(screen.isFinishing());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        }
    }

    @Test
    public void rationaleScreenOpensThePrivacyPage() {
        try (ActivityController<PermissionsRationaleActivity> rationale = Robolectric.buildActivity(PermissionsRationaleActivity.class).setup()) {
            PermissionsRationaleActivity screen = rationale.get();
            assertEquals("Connected Health", HostSide.texts(screen.getWindow().getDecorView()).get(0));
            // Tapping the button with this text opens the privacy page.
            HostSide.perform(screen, "tap:View privacy information");
            assertEquals("https://medoraplus.example/privacy/", shadowOf(screen).getNextStartedActivity().getDataString());
        }
    }
}
