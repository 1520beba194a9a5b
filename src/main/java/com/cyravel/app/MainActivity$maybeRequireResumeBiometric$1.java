package com.cyravel.app;

import android.webkit.WebView;

final class MainActivity$maybeRequireResumeBiometric$1 extends x3.f_2 implements w3.l_2 {
    public final MainActivity activity;
    public final WebView webView;

    public MainActivity$maybeRequireResumeBiometric$1(MainActivity activity, WebView webView) {
        super(1);
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final Object e(Object required) {
        // false does nothing. When a check is required, a device that cannot authenticate is
        // relocked to sign-in. Otherwise the overlay shows and a gate-mode prompt starts.
        if ((Boolean) required) {
            int i = MainActivity.INITIAL_STATE;
            MainActivity activity = this.activity;
            if (!activity.canAuthenticate()) {
                activity.relockSession(this.webView);
            } else {
                activity.showLoading("Confirm your identity to continue…");
                activity.promptBiometric("Unlock Sanaro+ after returning to the app", true);
            }
        }
        return n3.f_2.c;
    }
}
