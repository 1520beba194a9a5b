// Stand-in for PluginManager of the Tauri framework's Android library (no registry serves it).
// A plain stand-in, not the framework: no plugin is ever registered, so the map stays empty.
package app.tauri.plugin;

import androidx.activity.result.ActivityResultLauncher;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PluginManager {
    public static final PluginManager INSTANCE = new PluginManager();
    // The activity that registered the result launchers.
    public static Object activity;
    public static final Map<String, PluginHandle> plugins = new LinkedHashMap<>();
    public static ActivityResultLauncher startActivityForResultLauncher;
    public static ActivityResultLauncher requestPermissionsLauncher;
}
