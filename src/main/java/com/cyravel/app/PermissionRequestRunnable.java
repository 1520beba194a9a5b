/*
 * Does work for the main activity in one of two modes chosen by the action id. Action 0 treats the
 * text as a permission kind and either reports a result at once or starts a system permission
 * request. Any other id shows the text as a loading message. Before requesting, it records the
 * kind in the activity's pendingPermissionKind.
 */
package com.cyravel.app;

import androidx.core.app.ActivityCompat;

import java.util.Locale;

import kotlin.text.StringsKt;

public final class PermissionRequestRunnable implements Runnable {

    public final int action;

    public final MainActivity activity;

    public final String text;

    public PermissionRequestRunnable(MainActivity mainActivity, String text, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.text = text;
    }

    @Override
    public final void run() {
        int action = this.action;
        String str = this.text;
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                // The kind is normalised, so " Camera " becomes "camera" both for the lookup and
                // in every reported result.
                String kind = StringsKt.trim(str).toString().toLowerCase(Locale.ROOT);
                String[] permissions = MainActivity.permissionsForKind(kind);
                // A null array means the kind is not recognised. An empty array skips the loop and
                // counts as granted, since nothing needs asking.
                if (permissions == null) {
                    mainActivity.dispatchPermissionResult(kind, "unsupported");
                } else {
                    if (permissions.length != 0) {
                        for (String permission : permissions) {
                            // Request the whole group as soon as one permission is missing.
                            if (ActivityCompat.checkSelfPermission(mainActivity, permission) != 0) {
                                mainActivity.pendingPermissionKind = kind;
                                ActivityCompat.requestPermissions(mainActivity, permissions, 6421);
                                return;
                            }
                        }
                    }
                    mainActivity.dispatchPermissionResult(kind, "granted");
                }
                return;
            default:
                mainActivity.showLoading(str);
                return;
        }
    }
}
