package com.cyravel.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host side of a run (tests and the start command): what a phone gives the app and the JVM
 * under Robolectric lacks. It installs the key store stand-in, an OkHttp URL handler (Android's
 * HttpURLConnection is OkHttp-based and accepts PATCH; the JVM's refuses it), starts the
 * replacement backend on 127.0.0.1 and points the app's setting at it.
 */
final class HostSide {
    private static backend.ReplacementBackend server;

    private HostSide() {
    }

    static synchronized String install() {
        if (server == null) {
            host.AndroidKeyStoreStandIn.install();
            try {
                URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            } catch (Error alreadySet) {
                // A factory can be set once per JVM; an earlier sandbox set it.
            }
            try {
                server = backend.ReplacementBackend.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("the replacement backend did not start", e);
            }
        }
        System.setProperty("cyravel.backend.url", server.baseUrl());
        return server.baseUrl();
    }

    /** Runs the main looper and lets background work finish, until the screen is still. */
    static void settle(View root, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        String last = null;
        int still = 0;
        while (System.currentTimeMillis() < end && still < 4) {
            ShadowLooper.idleMainLooper();
            String now = String.join("\n", texts(root));
            still = now.equals(last) ? still + 1 : 0;
            last = now;
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts a person sees, in screen order: buttons and fields marked, fields with their hint. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.add("[field " + field.getHint() + "] " + field.getText());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add((view.isClickable() ? "[" + text + "]" : text.toString()));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
