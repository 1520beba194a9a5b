/*
 * Receives the results of WebView evaluateJavascript calls, with kind deciding the reaction. Kind
 * 0 tells a biometric resume callback whether the result is the string "true". Kind 1 ignores the
 * value and schedules MainActivityTaskRunnable kind 3 after 650 ms. Other kinds decide whether the
 * page handled a back press itself or the press must go to the activity's dispatcher.
 */
package com.cyravel.app;

import android.util.Log;
import android.webkit.ValueCallback;

public final class JsResultCallback implements ValueCallback<String> {
    public final int kind;
    public final Object payload;

    public JsResultCallback(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(String obj) {
        int i = this.kind;
        Object obj2 = this.payload;
        switch (i) {
            case 0:
                ((MainActivity$maybeRequireResumeBiometric$1) obj2).invoke(Boolean.valueOf("true".equals((String) obj)));
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) obj2;
                mainActivity.mainHandler.postDelayed(new MainActivityTaskRunnable(mainActivity, 3), 650);
                return;
            default:
                MainActivity$installNativeBackBoundary$callback$1 mainActivity$installNativeBackBoundary$callback$1 = (MainActivity$installNativeBackBoundary$callback$1) obj2;
                boolean areEqual = "true".equals((String) obj);
                MainActivity mainActivity2 = mainActivity$installNativeBackBoundary$callback$1.activity;
                if (areEqual) {
                    Log.i("MedioraNativeShell", "internal-history-back");
                    return;
                }
                // The callback is disabled around the dispatch so the press is not routed back
                // into this same callback, and is then re-enabled for the next press.
                mainActivity$installNativeBackBoundary$callback$1.setEnabled(false);
                mainActivity2.getOnBackPressedDispatcher().onBackPressed();
                mainActivity$installNativeBackBoundary$callback$1.setEnabled(true);
                return;
        }
    }
}
