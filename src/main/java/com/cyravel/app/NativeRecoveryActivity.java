/*
 * Shows a white waiting screen, logs why recovery started, and after a short delay hands off to
 * RecoveryRelaunchRunnable. onCreate builds a centered column of title, message and indeterminate
 * spinner inside a FrameLayout. It then reads the reason from the launching intent and schedules
 * the runnable on the main-thread handler. onDestroy clears that handler, so a pending relaunch
 * cannot run after the activity is gone.
 */
package com.cyravel.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class NativeRecoveryActivity extends Activity {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread; onDestroy clears
     * every message it holds.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final int dpToPx(int dp) {
        // Truncates toward zero: 28 dp at density 2.625 is 73.5 px, returned as 73.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);
        // White bars need the light-status-bar and light-navigation-bar flags so their icons are
        // drawn dark and stay visible.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        );

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(dpToPx(28), dpToPx(24), dpToPx(28), dpToPx(24));

        TextView title = new TextView(this);
        title.setText(getString(R.string.recovery_screen_title));
        title.setTextSize(30);
        title.setTextColor(Color.rgb(40, 120, 82));
        title.setGravity(Gravity.CENTER);

        TextView message = new TextView(this);
        message.setText(getString(R.string.recovery_screen_message));
        message.setTextSize(15);
        message.setTextColor(Color.rgb(78, 88, 86));
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, dpToPx(14), 0, dpToPx(18));

        ProgressBar progress = new ProgressBar(this);
        progress.setIndeterminate(true);

        content.addView(
            title,
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        );
        content.addView(
            message,
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        );
        content.addView(
            progress,
            new LinearLayout.LayoutParams(
                dpToPx(48),
                dpToPx(48)
            )
        );

        // WRAP_CONTENT together with CENTER gravity keeps the column in the middle of the screen
        // instead of stretching it to fill the screen.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        contentParams.gravity = Gravity.CENTER;
        root.addView(content, contentParams);
        setContentView(root);

        Intent intent = getIntent();
        String reason = intent == null ? null : intent.getStringExtra(
            "ubuzima_recovery_reason"
        );
        // A missing intent and a missing extra both log as reason=unknown, so the log line always
        // carries a value.
        if (reason == null) reason = "unknown";
        Log.i(
            "UbuzimaNativeRecovery",
            "recovery-activity-start pid=" +
                android.os.Process.myPid() +
                " reason=" +
                reason
        );
        // Posts RecoveryRelaunchRunnable, built with argument 0, to run 900 ms later on the main
        // thread; the screen stays up at least that long unless the activity is destroyed first.
        mainHandler.postDelayed(new RecoveryRelaunchRunnable(this, 0), 900L);
    }

    @Override
    public final void onDestroy() {
        // Passing null removes all pending callbacks and messages, which cancels the scheduled
        // relaunch if the activity is destroyed within the 900 ms.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public static final class Companion {
    }
}
