/*
 * Reports each biometric prompt outcome in one text view: errors and unrecognized attempts in red,
 * and success in muted text followed by a background session restore.
 */
package com.cyravel.app

import android.view.View
import android.widget.TextView

import androidx.biometric.BiometricPrompt.AuthenticationCallback
import androidx.biometric.BiometricPrompt.AuthenticationResult

/**
 * Shows the biometric prompt outcome in [target] and resumes the remembered session on success.
 */
class BiometricPromptCallback(
    private val target: TextView,
    private val owner: NativeStage6Activity,
) : AuthenticationCallback() {
  override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
    target.text = errString.toString()
    target.setTextColor(0xFFB42129.toInt())
    target.visibility = View.VISIBLE
  }

  override fun onAuthenticationSucceeded(result: AuthenticationResult) {
    target.text = "Confirming remembered session…"
    target.setTextColor(owner.getMutedTextColor())
    target.visibility = View.VISIBLE
    // The restore runs on the activity executor, so this callback returns without waiting for it.
    owner.executor.execute { owner.finishBiometricSessionRestore() }
  }

  /**
   * Called for a single unrecognized attempt; the prompt stays open, unlike onAuthenticationError,
   * which ends it.
   */
  override fun onAuthenticationFailed() {
    target.text = "Biometric verification was not recognized. Try again or use your sign-in details."
    target.setTextColor(0xFFB42129.toInt())
    target.visibility = View.VISIBLE
  }
}
