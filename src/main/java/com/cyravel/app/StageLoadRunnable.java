/*
 * Fetches health programs by appending pathSuffix to health/programs and turns any thrown error
 * into a FailureResult. The result is then posted to the UI thread in a UiUpdateRunnable, together
 * with the layout and the family profile values.
 */
package com.cyravel.app;

import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;
import outcome.FailureResult;

public final class StageLoadRunnable implements Runnable {
    public final int mode;
    public final NativeStage6Activity activity;
    public final LinearLayout layout;
    /**
     * Appended with no separator or encoding, so it must already carry any leading slash or query
     * marker; for example, ?status=active gives health/programs?status=active.
     */
    public final String pathSuffix;
    public final String famUuid;
    public final String famName;

    public StageLoadRunnable(NativeStage6Activity activity, String pathSuffix, LinearLayout layout, String famUuid, String famName, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.pathSuffix = pathSuffix;
        this.layout = layout;
        this.famUuid = famUuid;
        this.famName = famName;
    }

    @Override
    public final void run() {
        String pathSuffix = this.pathSuffix;
        NativeStage6Activity activity = this.activity;
        Object result;
        try {
            NativeInventoryRepository repository = activity.repository;
            if (repository == null) {
                Intrinsics.throwUninitializedPropertyAccessException("repository");
                throw null;
            }
            result = repository.getCustomerJson("health/programs".concat(pathSuffix));
        } catch (Throwable error) {
            result = new FailureResult(error);
        }
        // mode 0 hands on 0, every other mode hands on 1
        activity.runOnUiThread(new UiUpdateRunnable(this.layout, result, this.activity, this.famUuid, this.famName, this.mode == 0 ? 0 : 1));
    }
}
