/*
 * Runs one of three customer data loads on whichever thread calls run, then posts the outcome to
 * the UI thread with runOnUiThread. Index 0 opens the customer experience and hands the login
 * result to NativeBackgroundTask mode 7. Index 1 fetches the notifications JSON, and any other
 * index fetches chat conversations; each goes to ResultRenderer with mode 1 or 2, together with
 * the target layout.
 */
package com.cyravel.app;

import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

public final class DataLoadTask implements Runnable {
    /**
     * Selects the load: 0, 1, or any other value for the chat conversations default.
     */
    public final int index;
    public final NativeStage6Activity activity;
    public final LinearLayout layout;

    public DataLoadTask(NativeStage6Activity nativeStage6Activity, LinearLayout linearLayout, int index) {
        this.index = index;
        this.activity = nativeStage6Activity;
        this.layout = linearLayout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final int index = this.index;
        final LinearLayout linearLayout = this.layout;
        final NativeStage6Activity activity = this.activity;
        switch (index) {
            // This branch has no catch, so an unset repository or an exception from
            // openCustomerExperience escapes run and nothing is posted to the UI thread.
            case 0: {
                NativeInventoryRepository repository = activity.repository;
                if (repository == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("repository");
                    throw null;
                }
                final NativeLoginResult resultOpenCustomerExperience = repository.openCustomerExperience();
                activity.runOnUiThread(new NativeBackgroundTask(resultOpenCustomerExperience, activity, linearLayout, 7));
                break;
            }
            case 1: {
                Object obj;
                try {
                    NativeInventoryRepository repository = activity.repository;
                    if (repository == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    obj = repository.getCustomerJson("notifications");
                } catch (Throwable th) {
                    obj = new outcome.FailureResult(th);
                }
                activity.runOnUiThread(new ResultRenderer(obj, linearLayout, activity, 1));
                break;
            }
            default: {
                Object obj;
                try {
                    NativeInventoryRepository repository = activity.repository;
                    if (repository == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    obj = repository.getCustomerJson("chat/conversations");
                } catch (Throwable th2) {
                    obj = new outcome.FailureResult(th2);
                }
                activity.runOnUiThread(new ResultRenderer(obj, linearLayout, activity, 2));
                break;
            }
        }
    }
}
