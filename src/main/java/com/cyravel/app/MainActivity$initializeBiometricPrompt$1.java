package com.cyravel.app;

import m2.z4;

/**
 * Receives the biometric prompt outcome and reports it to the gate or the page.
 */
public final class MainActivity$initializeBiometricPrompt$1 extends z4 {
    public final MainActivity activity;

    public MainActivity$initializeBiometricPrompt$1(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Any error or cancel releases the in-flight flag. In gate mode the gate stays required behind
     * an error. The page always receives a failure result.
     */
    @Override
    public final void a(int errorCode, CharSequence errString) {
        MainActivity activity = this.activity;
        activity.promptInFlight = false;
        if ("gate".equals(activity.biometricMode)) {
            activity.resumeGateRequired = true;
            activity.showError("Unlock Sanaro+ to continue.");
        }
        MainActivity.postBiometricResult(activity, false, errString.toString());
    }

    /**
     * Success opens a new 60 s window and marks the session as seen. The overlay is hidden only
     * for a gate prompt.
     */
    @Override
    public final void c(p.r_2 result) {
        MainActivity activity = this.activity;
        activity.promptInFlight = false;
        activity.lastAuthenticatedAt = System.currentTimeMillis();
        activity.lastPausedAt = 0L;
        activity.securityPrefs().edit().putBoolean("seen_authenticated_session", true).apply();
        boolean gate = "gate".equals(activity.biometricMode);
        activity.resumeGateRequired = false;
        if (gate) {
            activity.hideOverlay();
        }
        MainActivity.postBiometricResult(activity, true, "Identity confirmed.");
    }
}
