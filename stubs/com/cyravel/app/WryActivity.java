// Stand-in for WryActivity of the Tauri/wry framework (wry's Kotlin template, which the framework
// writes into the app package at build time; no registry serves it). A plain stand-in, not the
// framework: it creates and shows the web view itself and loads the portal, with no native side.
package com.cyravel.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ProcessLifecycleOwner;

public abstract class WryActivity extends AppCompatActivity {
    private static final String START_URL = "https://portal.example/app/mobile?native_release=20260920r43&ubuzima_shell=tauri&ubuzima_device=phone";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(WryLifecycleObserver.INSTANCE);
        RustWebView webView = new RustWebView(this, new String[0], "main");
        webView.setWebViewClient(new RustWebViewClient(this));
        webView.setWebChromeClient(new RustWebChromeClient());
        // Shown at once, so the subclass finds the web view right after this call returns.
        setContentView(webView);
        webView.post(() -> webView.loadUrl(START_URL));
    }

    // Whether Back steps through the web view's history; subclasses turn it off.
    public boolean isDefaultBehaviorEnabled() {
        return true;
    }
}
