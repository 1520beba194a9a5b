/*
 * Runs one of several shell actions chosen by kind, casting target and payload differently in each
 * branch. Kinds 3 and 6 make blocking repository calls and post their outcome back through
 * runOnUiThread as a new instance of this class, kind 3 feeding kind 4 and kind 6 feeding the
 * default branch (kind 7). The remaining kinds act directly on the activity or a view. Results
 * cross between the worker and UI halves either as a plain value or as a FailureResult that wraps
 * the thrown error.
 */
package com.cyravel.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import outcome.FailureResult;
import outcome.ResultErrors;

public final class NativeActionRunnable implements Runnable {
    /**
     * kind selects the branch in run(), and target and payload have a different type for each
     * kind, so a mismatched kind fails with ClassCastException.
     */
    public final int kind;
    public final KeyEvent.Callback target;
    public final Object payload;

    /**
     * Shortcut for kind 1: the Uri becomes the payload and the activity the target, so run() opens
     * that Uri.
     */
    public NativeActionRunnable(Uri uri, MainActivity activity) {
        this.kind = 1;
        this.payload = uri;
        this.target = activity;
    }

    public NativeActionRunnable(KeyEvent.Callback callback, Object obj, int i) {
        this.kind = i;
        this.target = callback;
        this.payload = obj;
    }

    @Override
    public final void run() {
        String url;
        int i = this.kind;
        KeyEvent.Callback callback = this.target;
        Object obj2 = this.payload;
        switch (i) {
            case 0:
                MainActivity mainActivity = (MainActivity) callback;
                Ref.BooleanRef available = (Ref.BooleanRef) obj2;
                // Skips the work once the activity is finishing or destroyed, since a delayed post
                // can outlive it.
                if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                    return;
                }
                // A false availability flag shows a fixed error and leaves the WebView untouched.
                if (!available.element) {
                    mainActivity.showError("Mediora+ is temporarily unavailable. Your app remains secure; reconnect and try again.");
                    return;
                }
                View decorView = mainActivity.getWindow().getDecorView();
                WebView webView = MainActivity.findWebView(decorView);
                if (webView != null) {
                    url = webView.getUrl();
                } else {
                    url = null;
                }
                if (webView == null) {
                    mainActivity.configureWebView(0);
                } else if (MainActivity.isBlankUrl(url)) {
                    // The loading message is shown before the reload so it covers the blank page;
                    // the kind-4 task runs 650 ms later whether or not the reload has finished.
                    mainActivity.showLoading("Restoring your secure workspace…");
                    webView.reload();
                    mainActivity.mainHandler.postDelayed(new MainActivityTaskRunnable(mainActivity, 4), 650);
                } else if (url != null && (MainActivity.isTestHostUrl(url) || (StringsKt.startsWith(url, "https://mediora.example", false) && !MainActivity.isAppUrl(url)))) {
                    mainActivity.navigateToWorkspace(webView);
                } else {
                    mainActivity.configureWebView(0);
                }
                return;
            case 1:
                Uri uri = (Uri) obj2;
                MainActivity mainActivity2 = (MainActivity) callback;
                // Opens the Uri with a generic VIEW intent and lets the system pick the app; if
                // none can handle it, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.addFlags(268435456);
                mainActivity2.startActivity(intent);
                return;
            case 2:
                NativeInventorySnapshot nativeInventorySnapshot = (NativeInventorySnapshot) obj2;
                NativeStage6Activity nativeStage6Activity = (NativeStage6Activity) callback;
                // Kind 2 only forwards the snapshot, and the binding itself happens in the
                // activity.
                nativeStage6Activity.bindInventorySnapshot(nativeInventorySnapshot);
                return;
            // Makes a blocking repository call and hands the bitmap back through runOnUiThread, so
            // this kind runs off the UI thread. Every failure returns silently and leaves the
            // ImageView as it was. This covers a thrown request, photo_available false or missing,
            // a blank string, bad Base64, and bytes BitmapFactory cannot decode.
            case 3:
                NativeStage6Activity nativeStage6Activity2 = (NativeStage6Activity) callback;
                ImageView imageView = (ImageView) obj2;
                Object jsonResult;
                try {
                    jsonResult = nativeStage6Activity2.repository.getCustomerJson("me/photo");
                } catch (Throwable th) {
                    jsonResult = new FailureResult(th);
                }
                if (!(jsonResult instanceof FailureResult)) {
                    JSONObject jSONObject = (JSONObject) jsonResult;
                    if (jSONObject.optBoolean("photo_available", false)) {
                        String optString = jSONObject.optString("image_base64");
                        if (!StringsKt.isBlank(optString)) {
                            Object decoded;
                            try {
                                // Base64.decode throws IllegalArgumentException on malformed
                                // input. The catch turns that into a FailureResult, which is then treated
                                // as null.
                                decoded = Base64.decode(optString, 0);
                            } catch (Throwable th2) {
                                decoded = new FailureResult(th2);
                            }
                            if (decoded instanceof FailureResult) {
                                decoded = null;
                            }
                            byte[] bArr = (byte[]) decoded;
                            if (bArr != null) {
                                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
                                if (decodeByteArray != null) {
                                    // The ImageView goes in as the target and the bitmap as the
                                    // payload, matching what kind 4 casts.
                                    nativeStage6Activity2.runOnUiThread(new NativeActionRunnable(imageView, decodeByteArray, 4));
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 4:
                ImageView imageView2 = (ImageView) callback;
                Bitmap bitmap = (Bitmap) obj2;
                imageView2.setImageBitmap(bitmap);
                return;
            case 5:
                NativeStage6Activity nativeStage6Activity3 = (NativeStage6Activity) callback;
                // Kind 5 shows the payload string as a toast, then redraws the health view with
                // showHealth(null, null).
                Toast.makeText(nativeStage6Activity3, (String) obj2, 1).show();
                nativeStage6Activity3.showHealth(null, null);
                return;
            // Runs off the UI thread and always posts exactly one kind-7 result, whether it
            // succeeds or fails. The preference PATCH only follows a successful import. A failure
            // in the import or the refresh becomes a FailureResult.
            case 6:
                NativeStage6Activity nativeStage6Activity4 = (NativeStage6Activity) callback;
                JSONArray jSONArray = (JSONArray) obj2;
                Object obj3;
                try {
                    // The body wraps the raw entries array with a fixed source_label; for example,
                    // three entries produce {"source_label":"Health Connect","entries":[three
                    // items]}.
                    JSONObject importBody = new JSONObject().put("source_label", "Health Connect").put("entries", jSONArray);
                    JSONObject importResponse = nativeStage6Activity4.repository.postCustomerJson("wellness/import", importBody);
                    try {
                        JSONObject preferencesBody = new JSONObject().put("health_connect_enabled", true);
                        nativeStage6Activity4.repository.requestCustomerJson("PATCH", "wellness/preferences", preferencesBody);
                    } catch (Throwable ignored) {
                        // Failing to store the preference does not fail the import.
                    }
                    // optInt falls back to the number of entries sent when the response lacks a
                    // numeric "imported"; for example, 12 uploaded entries and no such field
                    // report 12.
                    Integer imported = importResponse.optInt("imported", jSONArray.length());
                    NativeInventorySnapshot refreshed = nativeStage6Activity4.repository.refreshCustomerOverview();
                    obj3 = new Pair<>(imported, refreshed);
                } catch (Throwable th3) {
                    obj3 = new FailureResult(th3);
                }
                nativeStage6Activity4.runOnUiThread(new NativeActionRunnable(nativeStage6Activity4, obj3, 7));
                return;
            default:
                NativeStage6Activity nativeStage6Activity5 = (NativeStage6Activity) callback;
                Serializable healthResult = (Serializable) obj2;
                // The pending flag is cleared before the outcome is inspected, so it resets on
                // success and failure alike.
                nativeStage6Activity5.healthConnectImportPending = false;
                if (!(healthResult instanceof FailureResult)) {
                    Pair pair = (Pair) healthResult;
                    // Reads back the Pair built by kind 6: the refreshed snapshot, and the count
                    // used in the toast.
                    nativeStage6Activity5.baselineSnapshot = (NativeInventorySnapshot) pair.getSecond();
                    // With a count of 5 the toast reads "5 Health Connect record(s) synchronized."
                    Toast.makeText(nativeStage6Activity5, pair.getFirst() + " Health Connect record(s) synchronized.", 1).show();
                }
                Throwable exceptionOrNull = ResultErrors.exceptionOrNull(healthResult);
                if (exceptionOrNull != null) {
                    String message = exceptionOrNull.getMessage();
                    // A failure toast prefers the throwable's own message and uses the fixed text
                    // only when getMessage() returns null.
                    Toast makeText = Toast.makeText(nativeStage6Activity5, message != null ? message : "Connected health data could not be synchronized.", 1);
                    makeText.show();
                }
                // The health view is redrawn on both outcomes, after baselineSnapshot has already
                // been replaced on success.
                nativeStage6Activity5.showHealth(null, null);
                return;
        }
    }
}
