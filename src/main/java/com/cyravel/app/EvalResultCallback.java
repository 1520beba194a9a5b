/*
 * Passes a JavaScript evaluation result string to Rust.onEval, tagged with the web view's id and
 * the request id fixed at construction, so the native side can pair the reply with its request.
 */
package com.cyravel.app;

import android.webkit.ValueCallback;

import java.util.Objects;

// Forwards the result of a JavaScript evaluation to the native side.
public final class EvalResultCallback implements ValueCallback {

    public final RustWebView webView;

    public final int requestId;

    public EvalResultCallback(RustWebView rustWebView, int requestId) {
        this.webView = rustWebView;
        this.requestId = requestId;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String result = (String) obj;
        RustWebView rustWebView = this.webView;
        String webViewId = rustWebView.webViewId;
        // A null result throws here instead of reaching the native call.
        Objects.requireNonNull(result);
        Rust.onEval(webViewId, requestId, result);
    }
}
