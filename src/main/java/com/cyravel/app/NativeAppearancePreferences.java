/*
 * Reads the user's appearance choices from a private preferences file and turns them into a
 * dark-mode decision and a text scale factor. Both readers fall back to defaults when a key is
 * unset, so they give usable results before anything has been saved.
 */
package com.cyravel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

public final class NativeAppearancePreferences {
    public final SharedPreferences prefs;

    public NativeAppearancePreferences(NativeStage6Activity nativeStage6Activity) {
        Context applicationContext = nativeStage6Activity.getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("ubuzima_stage6_native_appearance", Context.MODE_PRIVATE);
        this.prefs = sharedPreferences;
    }

    public final boolean isDarkMode(Configuration configuration) {
        String string = this.prefs.getString("theme_mode", "auto");
        // A stored null is treated like the "auto" default.
        if (string == null) {
            string = "auto";
        }
        // Any mode other than an explicit choice follows the system night mode
        return string.equals("dark") || !string.equals("light") && (configuration.uiMode & 48) == 32;
    }

    public final float fontScale() {
        String string = this.prefs.getString("font_size", "system");
        if (string == null) {
            string = "system";
        }
        // The switch dispatches on the string's hash and then confirms the match with equals. Any
        // other value, including "system", maps to 1.0; for example, "large" returns 1.15.
        switch (string.hashCode()) {
            case -2097775628:
                if (string.equals("smaller")) {
                    return 0.9f;
                }
                return 1.0f;
            case 102742843:
                if (string.equals("large")) {
                    return 1.15f;
                }
                return 1.0f;
            case 1701340748:
                if (string.equals("extra_large")) {
                    return 1.3f;
                }
                return 1.0f;
            default:
                return 1.0f;
        }
    }

    public static final class Companion {
    }
}
