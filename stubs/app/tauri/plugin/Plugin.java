// Stand-in for Plugin of the Tauri framework's Android library (no registry serves it). A plain
// stand-in, not the framework: its new-intent hook does nothing.
package app.tauri.plugin;

import android.content.Intent;

public class Plugin {
    public void onNewIntent(Intent intent) {
    }
}
