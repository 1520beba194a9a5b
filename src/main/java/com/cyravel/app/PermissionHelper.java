/*
 * Checks whether the app currently holds every permission in a list.
 */
package com.cyravel.app;

import android.content.Context;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionHelper {
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            Intrinsics.checkNotNull(context);
            // Stops at the first permission whose check result is not 0 (not granted); an empty
            // array returns true.
            if (ContextCompat.checkSelfPermission(context, permission) != 0) return false;
        }
        return true;
    }
}
