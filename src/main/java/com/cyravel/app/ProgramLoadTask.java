/*
 * Task that posts a JSON payload through the activity's repository and reports the outcome on the
 * UI thread. Kind 0 posts to the "wellness" path and any other kind posts to "health/programs". In
 * both cases a thrown error is caught as a FailureResult rather than escaping. The result goes to
 * a SaveResultRunnable together with the code and family identifiers, with mode 1 for wellness and
 * mode 3 for programs.
 */
package com.cyravel.app;

import org.json.JSONObject;

import outcome.FailureResult;
import kotlin.jvm.internal.Intrinsics;

public final class ProgramLoadTask implements Runnable {
    public final int kind;
    public final NativeStage6Activity activity;
    public final JSONObject payload;
    public final String code;
    public final String famUuid;
    public final String famName;

    public ProgramLoadTask(int i, NativeStage6Activity nativeStage6Activity, String str, String str2, String str3, JSONObject jSONObject) {
        this.kind = i;
        this.activity = nativeStage6Activity;
        this.payload = jSONObject;
        this.code = str;
        this.famUuid = str2;
        this.famName = str3;
    }

    @Override
    public final void run() {
        int i = this.kind;
        JSONObject jSONObject = this.payload;
        switch (i) {
            case 0:
                {
                    NativeStage6Activity nativeStage6Activity = this.activity;
                    Object result;
                    try {
                        NativeInventoryRepository repository = nativeStage6Activity.repository;
                        // An uninitialized repository throws here, but the catch below turns that
                        // into a FailureResult, so the UI sees a failed save instead of a crash.
                        if (repository == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("repository");
                            throw null;
                        }
                        // A null payload takes the same route: the check throws, and the failure
                        // is reported through SaveResultRunnable.
                        Intrinsics.checkNotNull(jSONObject);
                        result = repository.postCustomerJson("wellness", jSONObject);
                    } catch (Throwable e1) {
                        result = new FailureResult(e1);
                    }
                    // Runs on the UI thread whether the post succeeded or failed;
                    // SaveResultRunnable receives either the response object or the FailureResult.
                    nativeStage6Activity.runOnUiThread(new SaveResultRunnable(result, nativeStage6Activity, this.code, this.famUuid, this.famName, 1));
                    return;
                }
            default:
                {
                    NativeStage6Activity nativeStage6Activity = this.activity;
                    Object result;
                    try {
                        NativeInventoryRepository repository = nativeStage6Activity.repository;
                        if (repository == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("repository");
                            throw null;
                        }
                        Intrinsics.checkNotNull(jSONObject);
                        result = repository.postCustomerJson("health/programs", jSONObject);
                    } catch (Throwable e1) {
                        result = new FailureResult(e1);
                    }
                    // The code and the family profile pass through unchanged to the success callback.
                    nativeStage6Activity.runOnUiThread(new SaveResultRunnable(result, nativeStage6Activity, this.code, this.famUuid, this.famName, 3));
                    return;
                }
        }
    }
}
