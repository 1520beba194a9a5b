// Stand-in for RustWebViewClient of the Tauri/wry framework (no registry serves it). A plain
// stand-in, not the framework: it only tracks the URL of the page being loaded.
package com.cyravel.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RustWebViewClient extends WebViewClient {
    public String currentUrl = "about:blank";

    public RustWebViewClient(Context context) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        currentUrl = url;
        super.onPageStarted(view, url, favicon);
    }
}
