/*
 * Biometric prompt callback that writes the outcome into MainActivity's shared unlock state and
 * forwards it to the page through postBiometricResult. In "gate" mode, an error re-arms the resume
 * gate and shows the error overlay. A success records the unlock time, clears the pause stamp and
 * hides the overlay only for the gate.
 */
package com.cyravel.app;

import androidx.biometric.BiometricPrompt;

/**
 * Receives the biometric prompt outcome and reports it to the gate or the page.
 */
public final class MainActivity$initializeBiometricPrompt$1 extends BiometricPrompt.AuthenticationCallback {
    public final MainActivity activity;

    public MainActivity$initializeBiometricPrompt$1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        MainActivity activity = this.activity;
        activity.promptInFlight = false;
        if ("gate".equals(activity.biometricMode)) {
            activity.resumeGateRequired = true;
            activity.showError("Unlock Sanaro+ to continue.");
        }
        MainActivity.postBiometricResult(activity, false, errString.toString());
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        MainActivity activity = this.activity;
        activity.promptInFlight = false;
        activity.lastAuthenticatedAt = System.currentTimeMillis();
        activity.lastPausedAt = 0L;
        // Once the session is marked as seen, a later restoreSession takes its 60-second
        // recent-unlock branch instead of its first-session branch.
        activity.securityPrefs().edit().putBoolean("seen_authenticated_session", true).apply();
        // The mode is read before resumeGateRequired is cleared, and a bridge-mode success leaves
        // the overlay as it is.
        boolean gate = "gate".equals(activity.biometricMode);
        activity.resumeGateRequired = false;
        if (gate) {
            activity.hideOverlay();
        }
        MainActivity.postBiometricResult(activity, true, "Identity confirmed.");
    }
}
