package com.cyravel.app;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in for the browser engine's page-load progress, which Robolectric's WebView lacks (it
 * runs no page, and its getProgress is always 0): a URL the WebView loads counts as fully loaded
 * (progress 100), as Robolectric's own page-load callbacks report it. A run may set another
 * progress to play a page that is still loading. It keeps every script the app sent the page.
 */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowWebView {
    private int progress;
    final List<String> scripts = new ArrayList<>();

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        progress = 100;
    }

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
