// Stand-in for PluginHandle of the Tauri framework's Android library (no registry serves it).
// A plain stand-in, not the framework: it only holds its plugin.
package app.tauri.plugin;

public final class PluginHandle {
    public Plugin instance;
}
