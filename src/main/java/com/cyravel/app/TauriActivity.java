/*
 * Base activity that connects the Tauri plugin system to the Android lifecycle through the shared
 * PluginManager singleton. onCreate registers the first live instance as PluginManager.activity,
 * together with its activity-result launchers. onDestroy releases that slot, and onNewIntent
 * forwards each new intent to every registered plugin.
 */
package com.cyravel.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContracts;

import app.tauri.plugin.Plugin;
import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;
import app.tauri.plugin.ResultCallback;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public abstract class TauriActivity extends WryActivity {
  public final PluginManager getPluginManager() {
    return PluginManager.INSTANCE;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Intrinsics.checkNotNullParameter(newConfig, "newConfig");
    super.onConfigurationChanged(newConfig);
    Iterator it = PluginManager.plugins.values().iterator();
    while (it.hasNext()) {
      Plugin plugin = ((PluginHandle) it.next()).instance;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only one live instance registers. onDestroy releases it, so a recreated activity registers
    // its own launchers again.
    if (PluginManager.activity != null) {
      return;
    }
    PluginManager.activity = this;
    // The launchers are registered in onCreate because registerForActivityResult must be called
    // before the activity reaches the started state. The start-for-result and permission launchers
    // are kept on PluginManager.
    PluginManager.startActivityForResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(12));
    registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ResultCallback(13));
    PluginManager.requestPermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ResultCallback(14));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The identity check stops an instance that never registered from clearing the slot held by
    // the live one.
    if (PluginManager.activity == this) {
      PluginManager.activity = null;
    }
    Iterator it = PluginManager.plugins.values().iterator();
    while (it.hasNext()) {
      ((PluginHandle) it.next()).instance.getClass();
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    Intrinsics.checkNotNullParameter(intent, "intent");
    super.onNewIntent(intent);
    // Each plugin receives the same Intent object, in the iteration order of the plugins map.
    Iterator it = PluginManager.plugins.values().iterator();
    while (it.hasNext()) {
      ((PluginHandle) it.next()).instance.onNewIntent(intent);
    }
  }

  @Override
  public final void onRestart() {
    super.onRestart();
    Iterator it = PluginManager.plugins.values().iterator();
    while (it.hasNext()) {
      ((PluginHandle) it.next()).instance.getClass();
    }
  }

  @Override
  public final boolean isDefaultBehaviorEnabled() {
    return false;
  }
}
