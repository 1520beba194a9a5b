/*
 * Receives activity results for the web chrome client and forwards each one to whichever listener
 * the client holds at that moment. Action 0 expects a map from permission names to grant flags and
 * reports one combined boolean to permissionListener. Any other action expects an ActivityResult
 * and passes it unchanged to activityResultListener. When the relevant listener is null, the
 * result is dropped.
 */
package com.cyravel.app;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class RustPermissionCallback implements ActivityResultCallback {

    public final int action;

    public final RustWebChromeClient client;

    public RustPermissionCallback(RustWebChromeClient rustWebChromeClient, int action) {
        this.action = action;
        this.client = rustWebChromeClient;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int action = this.action;
        RustWebChromeClient rustWebChromeClient = this.client;
        switch (action) {
            case 0:
                // Action 0 must be registered for a request that returns a Map, or this cast
                // fails.
                Map<String, Boolean> map = (Map) obj;
                if (rustWebChromeClient.permissionListener != null) {
                    Set<Map.Entry<String, Boolean>> entries = map.entrySet();
                    // Granted only if every requested permission was granted.
                    boolean allGranted = true;
                    // An empty map leaves allGranted true. For {camera=true, mic=false}, the loop
                    // sets it to false and nothing sets it back.
                    if (!entries.isEmpty()) {
                        Iterator<Map.Entry<String, Boolean>> it = entries.iterator();
                        while (it.hasNext()) {
                            if (!((Boolean) ((Map.Entry) it.next()).getValue()).booleanValue()) {
                                allGranted = false;
                            }
                        }
                    }
                    RustWebChromeClient.PermissionListener permissionListener = rustWebChromeClient.permissionListener;
                    Objects.requireNonNull(permissionListener);
                    permissionListener.onPermissionResult(allGranted);
                    break;
                }
                break;
            default:
                ActivityResult activityResult = (ActivityResult) obj;
                RustWebChromeClient.ActivityResultListener activityResultListener = rustWebChromeClient.activityResultListener;
                if (activityResultListener != null) {
                    activityResultListener.onActivityResult(activityResult);
                    break;
                }
                break;
        }
    }
}
