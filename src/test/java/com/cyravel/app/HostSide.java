package com.cyravel.app;

import org.robolectric.shadows.ShadowDialog;
import androidx.activity.ComponentActivity;
import android.app.Dialog;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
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

    /** Runs the main looper, its clock moving as a phone's would, and lets background work finish, until the screen is still. */
    static void settle(View root, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        String last = null;
        int still = 0;
        while (System.currentTimeMillis() < end && still < 4) {
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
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
        if (view instanceof WebView) {
            out.add("[web page " + ((WebView) view).getUrl() + "]");
        } else if (view instanceof EditText) {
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

    /** One step as a person takes it: type:HINT=TEXT, tap:TEXT, back or wait:SECONDS. */
    static void perform(Activity activity, String step) {
        if (step.equals("back")) {
            if (activity instanceof ComponentActivity) {
                ((ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
            } else {
                activity.onBackPressed();
            }
        } else if (step.startsWith("wait:")) {
            settle(root(activity), (long) (Double.parseDouble(step.substring(5)) * 1000));
        } else if (step.startsWith("type:")) {
            String hint = step.substring(5, step.indexOf('='));
            EditText field = (EditText) find(activity, hint, true);
            field.setText(step.substring(step.indexOf('=') + 1));
        } else if (step.startsWith("tap:")) {
            View view = find(activity, step.substring(4), false);
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    static View root(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    static View find(Activity activity, String text, boolean byHint) {
        List<View> all = new ArrayList<>();
        collectViews(root(activity), all);
        View partial = null;
        for (View view : all) {
            if (view.isShown() && view instanceof TextView) {
                CharSequence seen = byHint ? ((TextView) view).getHint() : ((TextView) view).getText();
                if (seen != null && seen.toString().trim().equals(text)) {
                    return view;
                }
                if (partial == null && seen != null && seen.toString().contains(text)) {
                    partial = view;
                }
            }
        }
        if (partial == null) {
            throw new IllegalArgumentException("nothing on screen reads \"" + text + "\"");
        }
        return partial;
    }

    static void collectViews(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
