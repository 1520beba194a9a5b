/*
 * Handles the "Update now" button: it marks the offered version as prompted, then opens the store
 * URL in a browsable VIEW intent.
 */
package com.cyravel.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class UpdateNowClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences preferences;
    public final long versionCode;
    public final String storeUrl;
    public final MainActivity activity;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The version is saved before the launch, so it stays recorded even if no app can open the
        // URL and startActivity throws ActivityNotFoundException.
        this.preferences.edit().putLong("last_prompted_version", this.versionCode).apply();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.storeUrl));
        // The BROWSABLE category limits the match to activities that accept links opened from a
        // browser.
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.addFlags(268435456);
        MainActivity mainActivity = this.activity;
        mainActivity.startActivity(intent);
    }

    public UpdateNowClickListener(SharedPreferences sharedPreferences, long j, String str, MainActivity mainActivity) {
        this.preferences = sharedPreferences;
        this.versionCode = j;
        this.storeUrl = str;
        this.activity = mainActivity;
    }
}
