/*
 * Executor that passes every submitted task to a Handler bound to the activity's main looper, so
 * the tasks run on the UI thread.
 */
package app.biometric;

import android.os.Handler;

import app.tauri.biometric.BiometricActivity;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

/** Runs each task on the activity's main looper. */
public final class MainThreadExecutor implements Executor {
    public final BiometricActivity activity;

    public MainThreadExecutor(BiometricActivity activity) {
        this.activity = activity;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        // A new Handler is built on each call, and all of them share the same main looper.
        Handler handler = new Handler(this.activity.getMainLooper());
        Intrinsics.checkNotNull(runnable);
        handler.post(runnable);
    }
}
