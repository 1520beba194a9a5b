package com.cyravel.app;

import android.content.Context;

public final class PermissionHelper {
    /**
     * An empty array returns true; the first nonzero check result returns false.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            x3.e.b(context);
            if (j0.g_2.a(context, permission) != 0) return false;
        }
        return true;
    }
}
