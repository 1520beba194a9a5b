/*
 * Builds an agent string: "Tauri" alone when no parts are given, otherwise "Tauri/" followed by
 * the parts joined with slashes, for example "Tauri/a/b".
 */
package com.cyravel.app;

import android.text.TextUtils;

public final class Logger {

    public static final class Companion {
        public static String buildTauriAgent(String... parts) {
            if (parts.length == 0) {
                return "Tauri";
            }
            return "Tauri/" + TextUtils.join("/", parts);
        }
    }

}
