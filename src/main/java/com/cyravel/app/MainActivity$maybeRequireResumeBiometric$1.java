/*
 * Callback that receives a Boolean saying whether a resume unlock is required. On true, devices
 * that cannot authenticate are relocked; otherwise the loading overlay is shown and a gate-mode
 * biometric prompt is started. A false value changes nothing and returns Unit.
 */
package com.cyravel.app;

import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class MainActivity$maybeRequireResumeBiometric$1 extends Lambda<Object> implements Function1<Object, Object> {
    public final MainActivity activity;
    public final WebView webView;

    public MainActivity$maybeRequireResumeBiometric$1(MainActivity activity, WebView webView) {
        super(1);
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final Object invoke(Object required) {
        if ((Boolean) required) {
            MainActivity activity = this.activity;
            if (!activity.canAuthenticate()) {
                activity.relockSession(this.webView);
            } else {
                activity.showLoading("Confirm your identity to continue…");
                activity.promptBiometric("Unlock Sanaro+ after returning to the app", true);
            }
        }
        return Unit.INSTANCE;
    }
}
