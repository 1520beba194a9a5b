// Stand-in for RustWebChromeClient of the Tauri/wry framework (no registry serves it). A plain
// stand-in, not the framework: the default chrome client plus the listener fields the app reads.
package com.cyravel.app;

import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;

public class RustWebChromeClient extends WebChromeClient {
    public PermissionListener permissionListener;
    public ActivityResultListener activityResultListener;

    public interface PermissionListener {
        void onPermissionResult(boolean granted);
    }

    public interface ActivityResultListener {
        void onActivityResult(ActivityResult result);
    }
}
