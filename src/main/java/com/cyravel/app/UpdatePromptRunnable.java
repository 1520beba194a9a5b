/*
 * Shows the update dialog on MainActivity from the values it was built with, and both button
 * listeners share the same preferences and version code.
 */
package com.cyravel.app;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import kotlin.text.StringsKt;

public final class UpdatePromptRunnable implements Runnable {
    public final MainActivity activity;
    public final String versionName;
    public final String message;
    public final boolean mandatory;
    public final SharedPreferences preferences;
    public final long versionCode;
    public final String storeUrl;

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        // Returns early for a finishing or destroyed activity, because showing a dialog on its
        // window can throw.
        if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
            return;
        }
        String str = this.versionName;
        // A blank versionName gives "Update available", while "2.4" gives "Mediora+ 2.4 is
        // available".
        String join = StringsKt.isBlank(str) ? "Update available" : "Mediora+ " + str + " is available";
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(join);
        builder.setMessage(this.message);
        builder.setPositiveButton("Update now", new UpdateNowClickListener(this.preferences, this.versionCode, this.storeUrl, mainActivity));
        // A mandatory update gets no "Later" button and cannot be cancelled by the back key or an
        // outside touch, which leaves "Update now" as the only way out.
        boolean z = this.mandatory;
        if (!z) {
            builder.setNegativeButton("Later", new LaterClickListener(this.preferences, this.versionCode));
        }
        builder.setCancelable(!z);
        builder.show();
    }

    public UpdatePromptRunnable(MainActivity mainActivity, String str, String str2, boolean z, SharedPreferences sharedPreferences, long j, String str3) {
        this.activity = mainActivity;
        this.versionName = str;
        this.message = str2;
        this.mandatory = z;
        this.preferences = sharedPreferences;
        this.versionCode = j;
        this.storeUrl = str3;
    }
}
