/*
 * Runs one of several background or UI steps chosen by kind, using three untyped slots whose
 * meaning shifts per kind. Kinds 3, 4, 5, 6 and 8 call the repository on the current thread, wrap
 * any throwable in FailureResult, and hand the outcome to runOnUiThread through ResultRenderer,
 * UiUpdateTask or kind 1 of this class. Kind 0 reads a WebView URL for a thread waiting on a
 * latch. Kinds 1, 2 and 7 apply results to the activity's views, and the default passes a URL and
 * a map to a RustWebView.
 */
package com.cyravel.app;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

import outcome.FailureResult;
import outcome.ResultErrors;

public final class NativeBackgroundTask implements Runnable {
    /**
     * Slot roles depend on kind: in kind 1 target holds the result, in kind 2 arg holds it, in
     * kind 7 target holds the login result, and elsewhere target is the activity.
     */
    public final int kind;
    public final Object target;
    public final Object arg;
    public final Object extra;

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.extra;
        Object obj2 = this.arg;
        Object obj3 = this.target;
        String str = null;
        switch (i) {
            case 0:
                AtomicReference atomicReference = (AtomicReference) obj3;
                WebView webView = (WebView) obj2;
                CountDownLatch countDownLatch = (CountDownLatch) obj;
                // The URL is stored before countDown, so a thread released by await() sees it; a
                // null WebView stores null.
                try {
                    if (webView != null) {
                        str = webView.getUrl();
                    }
                    atomicReference.set(str);
                    return;
                } finally {
                    // countDown sits in finally so a waiting thread is released even when getUrl
                    // throws.
                    countDownLatch.countDown();
                }
            case 1:
                NativeStage6Activity nativeStage6Activity = (NativeStage6Activity) obj2;
                String str3 = (String) obj;
                // On success this shows a short toast and reopens the profile switcher for the
                // role string that kind 4 passed as extra.
                if (!(obj3 instanceof FailureResult)) {
                    Toast.makeText(nativeStage6Activity, "Profile photo updated.", 0).show();
                    nativeStage6Activity.showProfileSwitcher(str3);
                }
                Throwable exceptionOrNull = ResultErrors.exceptionOrNull(obj3);
                if (exceptionOrNull != null) {
                    String message = exceptionOrNull.getMessage();
                    Toast makeText = Toast.makeText(nativeStage6Activity, message != null ? message : "Profile photo could not be uploaded.", 1);
                    makeText.show();
                }
                return;
            case 2:
                NativeStage6Activity nativeStage6Activity2 = (NativeStage6Activity) obj3;
                NativeInventorySnapshot nativeInventorySnapshot = (NativeInventorySnapshot) obj;
                // The loading bar is hidden first, on both outcomes.
                View view = nativeStage6Activity2.loadingBar;
                if (view != null) {
                    view.setVisibility(8);
                }
                if (!(obj2 instanceof FailureResult)) {
                    nativeStage6Activity2.bindInventorySnapshot((NativeInventorySnapshot) obj2);
                }
                Throwable exceptionOrNull2 = ResultErrors.exceptionOrNull(obj2);
                if (exceptionOrNull2 != null) {
                    // Without an earlier snapshot, the error message or a fixed fallback replaces
                    // the status. With one, the status says saved information is shown and the
                    // bound views stay as they were.
                    if (nativeInventorySnapshot == null) {
                        TextView textView = nativeStage6Activity2.statusText;
                        if (textView != null) {
                            String message2 = exceptionOrNull2.getMessage();
                            textView.setText(message2 != null ? message2 : "Unable to refresh inventory.");
                            return;
                        }
                        return;
                    }
                    TextView textView2 = nativeStage6Activity2.statusText;
                    if (textView2 != null) {
                        textView2.setText("Showing the latest saved information");
                        return;
                    }
                    return;
                }
                return;
            case 3:
                NativeStage6Activity nativeStage6Activity3 = (NativeStage6Activity) obj3;
                String str4 = (String) obj2;
                LinearLayout linearLayout = (LinearLayout) obj;
                Object orderResult;
                try {
                    // concat builds the path from the order id, so "42" becomes "orders/42", and
                    // the id is inserted without encoding.
                    orderResult = nativeStage6Activity3.repository.getCustomerJson("orders/".concat(str4));
                } catch (Throwable th) {
                    orderResult = new FailureResult(th);
                }
                // ResultRenderer receives the layout, the raw result or FailureResult, and the
                // activity.
                nativeStage6Activity3.runOnUiThread(new ResultRenderer(linearLayout, orderResult, nativeStage6Activity3));
                return;
            case 4:
                NativeStage6Activity nativeStage6Activity4 = (NativeStage6Activity) obj3;
                String str5 = (String) obj2;
                JSONObject jSONObject = (JSONObject) obj;
                Object photoResult;
                try {
                    // Only the exact string "customer" uses the customer endpoint; any other role,
                    // including "Customer", posts to the staff profile-photo path.
                    if (str5.equals("customer")) {
                        photoResult = nativeStage6Activity4.repository.postCustomerJson("me/photo", jSONObject);
                    } else {
                        photoResult = nativeStage6Activity4.repository.postStaffJson("/api/v1/mobile/staff/profile-photo", jSONObject);
                    }
                } catch (Throwable th) {
                    photoResult = new FailureResult(th);
                }
                // The result goes in the target slot and the role in extra, matching the casts in
                // kind 1.
                nativeStage6Activity4.runOnUiThread(new NativeBackgroundTask(photoResult, nativeStage6Activity4, str5, 1));
                return;
            case 5:
                NativeStage6Activity nativeStage6Activity5 = (NativeStage6Activity) obj3;
                LinearLayout linearLayout2 = (LinearLayout) obj2;
                JSONObject jSONObject2 = (JSONObject) obj;
                Object overviewResult;
                try {
                    overviewResult = nativeStage6Activity5.repository.refreshCustomerOverview();
                } catch (Throwable th) {
                    overviewResult = new FailureResult(th);
                }
                // UiUpdateTask kind 4 gets the refreshed overview along with the layout and JSON
                // it renders into.
                nativeStage6Activity5.runOnUiThread(new UiUpdateTask(overviewResult, nativeStage6Activity5, linearLayout2, jSONObject2, 4));
                return;
            case 6:
                NativeStage6Activity nativeStage6Activity6 = (NativeStage6Activity) obj3;
                LinearLayout linearLayout3 = (LinearLayout) obj2;
                JSONArray jSONArray = (JSONArray) obj;
                Object ordersResult;
                try {
                    ordersResult = nativeStage6Activity6.repository.getCustomerJson("orders");
                } catch (Throwable th) {
                    ordersResult = new FailureResult(th);
                }
                // The orders result goes to UiUpdateTask kind 10 together with the existing array.
                nativeStage6Activity6.runOnUiThread(new UiUpdateTask(ordersResult, nativeStage6Activity6, linearLayout3, jSONArray, 10));
                return;
            case 7:
                NativeLoginResult nativeLoginResult = (NativeLoginResult) obj3;
                NativeStage6Activity nativeStage6Activity7 = (NativeStage6Activity) obj2;
                LinearLayout linearLayout4 = (LinearLayout) obj;
                // A customer success drops the baseline snapshot before showing home. A Failure
                // replaces the layout contents with an error row and a button back to More
                // (StageClickListener kind 5). Any other result, null included, opens the "more"
                // module.
                if (nativeLoginResult instanceof NativeLoginResult.CustomerSuccess) {
                    nativeStage6Activity7.baselineSnapshot = null;
                    nativeStage6Activity7.showHomePage();
                    return;
                }
                if (nativeLoginResult instanceof NativeLoginResult.Failure) {
                    linearLayout4.removeAllViews();
                    linearLayout4.addView(nativeStage6Activity7.buildInfoRow(-4972247, "Customer switch unavailable", ((NativeLoginResult.Failure) nativeLoginResult).message));
                    View createPrimaryButton = nativeStage6Activity7.createPrimaryButton("Back to More");
                    createPrimaryButton.setOnClickListener(new StageClickListener(nativeStage6Activity7, 5));
                    linearLayout4.addView(createPrimaryButton);
                    return;
                }
                nativeStage6Activity7.showModule("more");
                return;
            case 8:
                NativeStage6Activity nativeStage6Activity8 = (NativeStage6Activity) obj3;
                LinearLayout linearLayout5 = (LinearLayout) obj2;
                NativeInventorySnapshot nativeInventorySnapshot2 = (NativeInventorySnapshot) obj;
                Object refreshResult;
                try {
                    refreshResult = nativeStage6Activity8.repository.refreshCustomerOverview();
                } catch (Throwable th) {
                    refreshResult = new FailureResult(th);
                }
                // The previous snapshot travels with the refresh result to UiUpdateTask kind 11.
                nativeStage6Activity8.runOnUiThread(new UiUpdateTask(refreshResult, nativeStage6Activity8, linearLayout5, nativeInventorySnapshot2, 11));
                return;
            default:
                RustWebView rustWebView = (RustWebView) obj3;
                String str6 = (String) obj2;
                Map map = (Map) obj;
                // The URL comes from arg and the map from extra.
                rustWebView.loadUrl(str6, map);
                return;
        }
    }

    /**
     * Parameters fill target, arg and extra in that order, with kind last.
     */
    public NativeBackgroundTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.arg = obj2;
        this.extra = obj3;
    }
}
