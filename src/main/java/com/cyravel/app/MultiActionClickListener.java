/*
 * Handles clicks for three kinds of views in NativeStage6Activity, picking the behavior by the
 * index given at construction and casting the shared data object to the type that behavior
 * expects. Index 0 treats data as a status TextView and runs biometric sign-in: it checks what the
 * device supports, sends the user to enrollment settings when needed, and otherwise shows a
 * BiometricPrompt whose outcome goes to BiometricPromptCallback. Index 1 expects a
 * NativeModuleSpec and opens that module. Any other index expects a reminder JSONObject and opens
 * the shop for its medicine. The caller must pair each index with the matching data type, or the
 * cast throws ClassCastException.
 */
package com.cyravel.app;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import outcome.FailureResult;
import outcome.ResultErrors;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int index;
    public final NativeStage6Activity activity;
    /**
     * Its runtime type must match index: a TextView for 0, a NativeModuleSpec for 1, and a
     * JSONObject for any other value.
     */
    public final Object data;

    public MultiActionClickListener(NativeStage6Activity activity, Object data, int index) {
        this.index = index;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        int action = this.index;
        Object data = this.data;
        NativeStage6Activity activity = this.activity;
        switch (action) {
            case 0: {
                TextView biometricStatus = (TextView) data;
                // The same authenticator mask, 255, is used for this check, for the enrollment
                // intent and for the prompt, so all three agree on which authenticators count.
                int status = BiometricManager.from(activity).canAuthenticate(255);
                // Status 0 lets sign-in go ahead. Status 11 leads to the setup message and
                // enrollment settings. Any other status is reported as unavailable.
                if (status != 0) {
                    if (status != 11) {
                        biometricStatus.setText("Biometric sign-in is not available on this device.");
                        biometricStatus.setTextColor(-4972247);
                        biometricStatus.setVisibility(0);
                        return;
                    }
                    biometricStatus.setText("Complete biometric setup in Android, then return to Ubuzima+.");
                    biometricStatus.setTextColor(activity.getMutedTextColor());
                    biometricStatus.setVisibility(0);
                    Object result;
                    try {
                        // Android 11 (API 30) and newer can open biometric enrollment directly;
                        // older releases fall back to the general security settings screen.
                        Intent intent = Build.VERSION.SDK_INT >= 30 ? new Intent("android.settings.BIOMETRIC_ENROLL").putExtra("android.provider.extra.BIOMETRIC_AUTHENTICATORS_ALLOWED", 255) : new Intent("android.settings.SECURITY_SETTINGS");
                        activity.startActivity(intent);
                        result = Unit.INSTANCE;
                    } catch (Throwable th) {
                        // A launch failure, such as no screen handling the intent, is captured
                        // instead of thrown, so the status text can point the user to the settings
                        // by hand.
                        result = new FailureResult(th);
                    }
                    if (ResultErrors.exceptionOrNull(result) != null) {
                        biometricStatus.setText("Open Android Security settings to enroll biometrics.");
                        biometricStatus.setTextColor(-4972247);
                        biometricStatus.setVisibility(0);
                        return;
                    }
                    return;
                }
                NativeInventoryRepository nativeInventoryRepository = activity.repository;
                if (nativeInventoryRepository == null) {
                    // Throws if the activity has not yet assigned its repository, so this listener
                    // must not fire before that setup.
                    Intrinsics.throwUninitializedPropertyAccessException("repository");
                    throw null;
                }
                String rememberDevice = nativeInventoryRepository.secureStore.get("ubz.login.remember.device");
                // A missing remember-device flag counts as enabled; only a stored value other than
                // "1" blocks it. A remembered login must also load, or there is no account for
                // biometrics to unlock.
                if ((rememberDevice == null || rememberDevice.equals("1")) && nativeInventoryRepository.loadRememberedLogin() != null) {
                    Executor mainExecutor = ContextCompat.getMainExecutor(activity);
                    Intrinsics.checkNotNullExpressionValue(mainExecutor, "getMainExecutor(...)");
                    // Callbacks run on the main executor, so BiometricPromptCallback can update
                    // the status view directly.
                    BiometricPrompt prompt = new BiometricPrompt(activity, mainExecutor, new BiometricPromptCallback(biometricStatus, activity));
                    BiometricPrompt.PromptInfo.Builder promptInfo = new BiometricPrompt.PromptInfo.Builder();
                    promptInfo.setTitle("Sign in to Ubuzima+");
                    promptInfo.setSubtitle("Use biometrics to unlock your remembered account");
                    promptInfo.setNegativeButtonText("Use PIN or password");
                    promptInfo.setAllowedAuthenticators(255);
                    prompt.authenticate(promptInfo.build());
                    return;
                }
                biometricStatus.setText("Sign in once with Remember this device enabled before using biometrics.");
                biometricStatus.setTextColor(-4972247);
                biometricStatus.setVisibility(0);
                return;
            }
            case 1: {
                NativeModuleSpec module = (NativeModuleSpec) data;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(module, "$module");
                activity.showModule(module.key);
                return;
            }
            default: {
                JSONObject reminder = (JSONObject) data;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(reminder, "$reminder");
                // optString yields an empty string when the reminder has no medicine_name, so
                // showShop then receives "".
                String medicineName = reminder.optString("medicine_name");
                Intrinsics.checkNotNullExpressionValue(medicineName, "optString(...)");
                activity.showShop(medicineName);
                return;
            }
        }
    }
}
