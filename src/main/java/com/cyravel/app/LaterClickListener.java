/*
 * Handles the "Later" button of the update dialog by saving the offered version code under
 * last_prompted_version, the same key the "Update now" button writes.
 */
package com.cyravel.app;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class LaterClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences preferences;
    public final long versionCode;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // apply() writes the preference asynchronously and reports no failure.
        this.preferences.edit().putLong("last_prompted_version", this.versionCode).apply();
    }

    public LaterClickListener(SharedPreferences sharedPreferences, long j) {
        this.preferences = sharedPreferences;
        this.versionCode = j;
    }
}
