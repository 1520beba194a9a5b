// Stand-in for RustWebView of the Tauri/wry framework (no registry serves it). A plain stand-in,
// not the framework: a WebView with an id, JavaScript and DOM storage on; no native side.
package com.cyravel.app;

import android.content.Context;
import android.webkit.WebView;

public class RustWebView extends WebView {
    public final String webViewId;

    public RustWebView(Context context, String[] initScripts, String id) {
        super(context);
        this.webViewId = id;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public String getWebViewId() {
        return webViewId;
    }
}
