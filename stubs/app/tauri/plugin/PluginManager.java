// Stand-in for PluginManager of the Tauri framework's Android library (no registry serves it).
// A plain stand-in, not the framework: no plugin is ever registered, so the map stays empty.
package app.tauri.plugin;

import androidx.activity.result.ActivityResultLauncher;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PluginManager {
    public static final PluginManager a = new PluginManager();
    // The activity that registered the result launchers.
    public static Object b;
    public static final Map<String, PluginHandle> c = new LinkedHashMap<>();
    public static ActivityResultLauncher d;
    public static ActivityResultLauncher e_2;
}
