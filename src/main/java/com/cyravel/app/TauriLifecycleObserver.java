/*
 * Lifecycle observer whose pause, resume and stop callbacks each walk the plugin handles held in
 * the shared PluginManager.plugins map, reading each handle's instance.
 */
package com.cyravel.app;

import app.tauri.plugin.Plugin;
import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;

import java.util.Iterator;

public final class TauriLifecycleObserver implements androidx.lifecycle.DefaultLifecycleObserver {
  @Override
  public final void onPause(androidx.lifecycle.LifecycleOwner owner) {
    Iterator it = PluginManager.plugins.values().iterator();
    while (it.hasNext()) {
      Plugin plugin = ((PluginHandle) it.next()).instance;
    }
  }

  @Override
  public final void onResume(androidx.lifecycle.LifecycleOwner owner) {
    Iterator it = PluginManager.plugins.values().iterator();
    while (it.hasNext()) {
      Plugin plugin = ((PluginHandle) it.next()).instance;
    }
  }

  @Override
  public final void onStop(androidx.lifecycle.LifecycleOwner owner) {
    Iterator it = PluginManager.plugins.values().iterator();
    while (it.hasNext()) {
      Plugin plugin = ((PluginHandle) it.next()).instance;
    }
  }
}
