// Stand-in for the Tauri framework's activity-result callbacks (R8-merged lambdas of its plugin
// manager; no registry serves them). A plain stand-in, not the framework: no plugin is registered,
// so there is no one to pass a result on to.
package app.tauri.plugin;

import androidx.activity.result.ActivityResultCallback;

public final class ResultCallback implements ActivityResultCallback {
    public final int kind;

    public ResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
    }
}
