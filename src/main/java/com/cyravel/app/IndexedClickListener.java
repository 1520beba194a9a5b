/*
 * One listener class serves three unrelated buttons. The action id fixed at construction decides
 * how the untyped target is cast and used: 0 for a MainActivity retry or unlock, 1 for a plain
 * callback, and any other id to open the privacy page from PermissionsRationaleActivity. The
 * target must match the action, or the click fails with a ClassCastException.
 */
package com.cyravel.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import kotlin.jvm.functions.Function0;

// Shared click listener; the action id selects which behaviour runs.
public final class IndexedClickListener implements View.OnClickListener {

    public final int action;

    public final Object target;

    public IndexedClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            case 0:
                MainActivity mainActivity = (MainActivity) target;
                // When the resume gate is set, the user must pass a biometric prompt before
                // anything reloads; otherwise the workspace load restarts directly.
                if (mainActivity.resumeGateRequired) {
                    mainActivity.showLoading("Confirm your identity to continue…");
                    mainActivity.promptBiometric("Unlock Medora+", true);
                    return;
                } else {
                    mainActivity.showLoading("Reconnecting to Medora+…");
                    mainActivity.startWorkspaceLoad();
                    return;
                }
            case 1:
                Function0 callback = (Function0) target;
                callback.invoke();
                return;
            default:
                PermissionsRationaleActivity permissionsRationaleActivity = (PermissionsRationaleActivity) target;
                // Opens the privacy page in whichever app handles a VIEW intent for a web address.
                permissionsRationaleActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://medoraplus.example/privacy/")));
                return;
        }
    }
}
