/*
 * Back-press handler, registered in onCreate, that lets the page handle the system back action
 * first. It finds the activity's WebView and evaluates a script that tries three things in order:
 * a visible "Back" control in the native content area, history navigation for the desk or child
 * view, and a switch to the Home tab. The script's boolean result is handed to JsResultCallback
 * with selector 2.
 */
package com.cyravel.app;

import android.view.View;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

/**
 * Routes the system back action into the web workspace's own navigation; without a
 * WebView the default back handling runs.
 */
public final class MainActivity$installNativeBackBoundary$callback$1 extends OnBackPressedCallback {
    public final MainActivity activity;

    public MainActivity$installNativeBackBoundary$callback$1(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        MainActivity activity = this.activity;
        View decorView = activity.getWindow().getDecorView();
        WebView webView = MainActivity.findWebView(decorView);
        if (webView == null) {
            // With no WebView, the callback disables itself so that the dispatcher's onBackPressed
            // skips it and runs the next handler or the default action instead of re-entering
            // here. Re-enabling it afterwards keeps it active for later presses.
            setEnabled(false);
            activity.getOnBackPressedDispatcher().onBackPressed();
            setEnabled(true);
        } else {
            // Example: on a non-Home active tab with no visible Back button and no desk flag, the
            // script clicks the visible Home tab and returns true. In the desk or child view it
            // returns true even when history.state lacks the desk marker, so that press is
            // consumed without navigating. Hidden elements (display none, visibility hidden,
            // opacity 0 or zero size) are skipped, and any script exception yields false.
            webView.evaluateJavascript("(function () {\n  try {\n    var back = null;\n    var candidates = document.querySelectorAll(\n      \".ubuzima-native-content button, \" +\n      \".ubuzima-native-content [role=button], \" +\n      \".ubuzima-native-content a\"\n    );\n    var index;\n    for (index = 0; index < candidates.length; index += 1) {\n      var node = candidates[index];\n      var label = String(node.textContent || \"\")\n        .replace(/\\s+/g, \" \")\n        .trim();\n      var style = window.getComputedStyle(node);\n      var rect = node.getBoundingClientRect();\n      if (\n        label === \"Back\"\n        && style.display !== \"none\"\n        && style.visibility !== \"hidden\"\n        && Number(style.opacity) !== 0\n        && rect.width > 0\n        && rect.height > 0\n      ) {\n        back = node;\n        break;\n      }\n    }\n    if (back && typeof back.click === \"function\") {\n      back.click();\n      return true;\n    }\n    if (\n      window.__UBZ_R215_DESK__\n      ||\n      document.documentElement.getAttribute(\n        \"data-ubz-child\"\n      ) === \"1\"\n    ) {\n      if (\n        window.history.state\n        &&\n        window.history.state.ubuzimaR215Desk\n      ) {\n        window.history.back();\n      }\n      return true;\n    }\n    var tabs = document.querySelectorAll(\n      \".ubuzima-native-tabbar button\"\n    );\n    var home = null;\n    var active = null;\n    for (index = 0; index < tabs.length; index += 1) {\n      var tab = tabs[index];\n      var tabStyle = window.getComputedStyle(tab);\n      var tabRect = tab.getBoundingClientRect();\n      if (\n        tabStyle.display === \"none\"\n        || tabStyle.visibility === \"hidden\"\n        || Number(tabStyle.opacity) === 0\n        || tabRect.width <= 0\n        || tabRect.height <= 0\n      ) {\n        continue;\n      }\n      var tabLabel = String(tab.textContent || \"\")\n        .replace(/\\s+/g, \" \")\n        .trim();\n      if (tabLabel === \"Home\") {\n        home = tab;\n      }\n      if (tab.classList.contains(\"active\")) {\n        active = tab;\n      }\n    }\n    if (\n      home\n      && active\n      && active !== home\n      && typeof home.click === \"function\"\n    ) {\n      home.click();\n      return true;\n    }\n  } catch (_error) {}\n  return false;\n}())", new JsResultCallback(2, this));
        }
    }
}
