package com.cyravel.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

public final class NativeUpdateManager {
    private static final String PREFERENCES = "ubuzima.native.update";
    private static final String KEY_LAST_CHECK_EPOCH_MS = "last_check_epoch_ms";
    /** Minimum time between update checks: six hours. */
    private static final long UPDATE_CHECK_INTERVAL_MS = 21_600_000L;
    /** Prevents overlapping update checks. */
    public static final AtomicBoolean inProgress = new AtomicBoolean(false);

    /** Starts a background update check unless one ran recently or is still running. */
    public static void checkForUpdates(MainActivity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(
            PREFERENCES,
            Context.MODE_PRIVATE
        );
        final long now = System.currentTimeMillis();
        // With no stored time, the default 0 lets the first check run. The interval test comes
        // before the flag, so a skipped call never touches inProgress.
        if (now - preferences.getLong(KEY_LAST_CHECK_EPOCH_MS, 0L) < UPDATE_CHECK_INTERVAL_MS) return;
        // Only the caller that flips false to true starts a thread. Concurrent callers return at
        // once.
        if (!inProgress.compareAndSet(false, true)) return;
        new Thread(new UpdateCheckTask(activity, preferences, now)).start();
    }
}
