package com.cyravel.app;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * One listener for several buttons. Index 0 is biometric sign-in with a TextView, 1 opens a
 * NativeModuleSpec, and any other value opens the shop for a reminder JSONObject. data must be of
 * the matching type or the cast throws.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int index;
    public final NativeStage6Activity activity;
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
                int rowGap = NativeStage6Activity.STATIC_ROW_GAP;
                int status = new n2.g_2(new E0.q_2(activity, 6)).b(255);
                // Any nonzero status blocks the prompt. Only status 11 leads to Android's
                // enrollment screen; the others just show the unavailable message.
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
                        // The biometric enrollment action exists from API 30. Earlier versions
                        // open general security settings instead.
                        Intent intent = Build.VERSION.SDK_INT >= 30 ? new Intent("android.settings.BIOMETRIC_ENROLL").putExtra("android.provider.extra.BIOMETRIC_AUTHENTICATORS_ALLOWED", 255) : new Intent("android.settings.SECURITY_SETTINGS");
                        activity.startActivity(intent);
                        result = n3.f_2.c;
                    } catch (Throwable th) {
                        result = new n3.c_2(th);
                    }
                    // Set only when startActivity threw, for example when no activity handles the
                    // intent.
                    if (g1.v_2.a(result) != null) {
                        biometricStatus.setText("Open Android Security settings to enroll biometrics.");
                        biometricStatus.setTextColor(-4972247);
                        biometricStatus.setVisibility(0);
                        return;
                    }
                    return;
                }
                NativeInventoryRepository nativeInventoryRepository = activity.repository;
                if (nativeInventoryRepository == null) {
                    x3.e.g("repository");
                    throw null;
                }
                String rememberDevice = nativeInventoryRepository.secureStore.get("ubz.login.remember.device");
                // A missing remember-device flag counts as enabled. Either way, a remembered login
                // must exist before the prompt is shown.
                if ((rememberDevice == null || rememberDevice.equals("1")) && nativeInventoryRepository.loadRememberedLogin() != null) {
                    Executor mainExecutor = j0.g_2.c(activity);
                    x3.e.d("getMainExecutor(...)", mainExecutor);
                    I0.A_2 prompt = new I0.A_2(activity, mainExecutor, new NativeStage6Activity$authenticateWithBiometrics$prompt$1(biometricStatus, activity));
                    p.s_2 promptInfo = new p.s_2();
                    promptInfo.d = "Sign in to Ubuzima+";
                    promptInfo.e = "Use biometrics to unlock your remembered account";
                    promptInfo.g = "Use PIN or password";
                    promptInfo.c = 255;
                    prompt.a(promptInfo.a());
                    return;
                }
                biometricStatus.setText("Sign in once with Remember this device enabled before using biometrics.");
                biometricStatus.setTextColor(-4972247);
                biometricStatus.setVisibility(0);
                return;
            }
            case 1: {
                NativeModuleSpec module = (NativeModuleSpec) data;
                int rowGap = NativeStage6Activity.STATIC_ROW_GAP;
                x3.e.e("this$0", activity);
                x3.e.e("$module", module);
                activity.showModule(module.key);
                return;
            }
            default: {
                JSONObject reminder = (JSONObject) data;
                int rowGap = NativeStage6Activity.STATIC_ROW_GAP;
                x3.e.e("this$0", activity);
                x3.e.e("$reminder", reminder);
                String medicineName = reminder.optString("medicine_name");
                x3.e.d("optString(...)", medicineName);
                activity.showShop(medicineName);
                return;
            }
        }
    }
}
