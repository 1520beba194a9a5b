/*
 * Runs a WebView action: kind 0 fires a biometric result event in the page, and other kinds load
 * value as a URL.
 */
package com.cyravel.app;

import android.webkit.WebView;

import org.json.JSONObject;

public final class WebViewTask implements Runnable {
    public final int kind;
    public final WebView webView;
    public final String value;

    public WebViewTask(WebView webView, String value, int kind) {
        this.kind = kind;
        this.webView = webView;
        this.value = value;
    }

    @Override
    public final void run() {
        int i = this.kind;
        String str = this.value;
        WebView webView = this.webView;
        switch (i) {
            case 0:
                // value is spliced in unquoted as the event detail, so it must already be a
                // JavaScript literal such as {"ok":true}; only the event name is quoted.
                webView.evaluateJavascript("window.dispatchEvent(new CustomEvent(" + JSONObject.quote("ubz:native-biometric-result") + ",{detail:" + str + "}));", null);
                return;
            default:
                webView.loadUrl(str);
                return;
        }
    }
}
