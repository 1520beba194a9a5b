package com.cyravel.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContracts;

import app.tauri.plugin.Plugin;
import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lifecycle calls here read and write static PluginManager fields, so every instance of this
 * activity shares that state.
 */
public abstract class TauriActivity extends WryActivity {
  public final PluginManager getPluginManager() {
    return PluginManager.a;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Intrinsics.checkNotNullParameter(newConfig, "newConfig");
    super.onConfigurationChanged(newConfig);
    Iterator it = PluginManager.c.values().iterator();
    while (it.hasNext()) {
      Plugin plugin = ((PluginHandle) it.next()).a;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only one live instance registers. onDestroy releases it, so a recreated activity registers
    // its own launchers again.
    if (PluginManager.b != null) {
      return;
    }
    PluginManager.b = this;
    PluginManager.d = l(new ActivityResultContracts.StartActivityForResult(), new callbacks.ResultCallback(12));
    // The result of this middle call is not kept.
    l(new ActivityResultContracts.StartIntentSenderForResult(), new callbacks.ResultCallback(13));
    PluginManager.e_2 = l(new ActivityResultContracts.RequestMultiplePermissions(), new callbacks.ResultCallback(14));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (PluginManager.b == this) {
      PluginManager.b = null;
    }
    PluginManager pluginManager = PluginManager.a;
    Iterator it = PluginManager.c.values().iterator();
    while (it.hasNext()) {
      ((PluginHandle) it.next()).a.getClass();
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    // The activity's own handling runs first, then every registered plugin handle receives the
    // same intent.
    Intrinsics.checkNotNullParameter(intent, "intent");
    super.onNewIntent(intent);
    Iterator it = PluginManager.c.values().iterator();
    while (it.hasNext()) {
      ((PluginHandle) it.next()).a.d(intent);
    }
  }

  @Override
  public final void onRestart() {
    super.onRestart();
    PluginManager pluginManager = PluginManager.a;
    Iterator it = PluginManager.c.values().iterator();
    while (it.hasNext()) {
      ((PluginHandle) it.next()).a.getClass();
    }
  }

  @Override
  public final boolean isDefaultBehaviorEnabled() {
    return false;
  }
}
