/*
 * Carries out the two steps of a process recovery. Action 0 starts MainActivity with an extra
 * marking the launch as recovered. It then schedules action 1 on the activity's main handler 500
 * ms later, which finishes the recovery activity and kills the current process.
 */
package com.cyravel.app;

import android.content.Intent;
import android.os.Process;
import android.util.Log;

public final class RecoveryRelaunchRunnable implements Runnable {

    public final int action;

    public final NativeRecoveryActivity activity;

    public RecoveryRelaunchRunnable(NativeRecoveryActivity nativeRecoveryActivity, int action) {
        this.action = action;
        this.activity = nativeRecoveryActivity;
    }

    @Override
    public final void run() {
        int action = this.action;
        NativeRecoveryActivity nativeRecoveryActivity = this.activity;
        switch (action) {
            case 0:
                // Relaunch the main activity in a fresh task, then end this process shortly after.
                Log.i("MedoraNativeRecovery", "recovery-launch-main");
                Intent intent = new Intent(nativeRecoveryActivity, (Class<?>) MainActivity.class);
                intent.addFlags(268468224);
                intent.putExtra("ubuzima_native_process_recovered", true);
                nativeRecoveryActivity.startActivity(intent);
                nativeRecoveryActivity.mainHandler.postDelayed(new RecoveryRelaunchRunnable(nativeRecoveryActivity, 1), 500L);
                break;
            default:
                try {
                    // A failure in finish() is ignored so that the process kill below still runs.
                    nativeRecoveryActivity.finish();
                } catch (Throwable ignored) {
                }
                Process.killProcess(Process.myPid());
                break;
        }
    }
}
