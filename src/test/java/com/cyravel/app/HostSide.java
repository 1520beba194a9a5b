/*
 * Gives JVM tests under Robolectric the device pieces the app expects, plus a small vocabulary of
 * person-like steps. install() does its one-time setup only while the static server is null, and
 * sets the backend URL property on every call. perform() turns a step string into a looper wait, a
 * view found by text or hint, a permission answer sent through the activity's result dispatch, a
 * photo handed back, or a biometric result. Screen reading starts from root(), which prefers a
 * showing dialog, and texts() and find() walk the view tree depth-first. callBridge() and
 * fromPage() call JavaScript interface methods on another thread while the test thread keeps
 * idling the main looper.
 */
package com.cyravel.app;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowDialog;
import androidx.activity.ComponentActivity;
import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.biometrics.BiometricPrompt;
import android.health.connect.datatypes.BloodGlucoseRecord;
import android.health.connect.datatypes.BloodPressureRecord;
import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.Record;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.units.BloodGlucose;
import android.health.connect.datatypes.units.Mass;
import android.health.connect.datatypes.units.Pressure;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host side of a run (tests and the start command): what a phone gives the app and the JVM
 * under Robolectric lacks. It installs the key store stand-in, an OkHttp URL handler (Android's
 * HttpURLConnection is OkHttp-based and accepts PATCH; the JVM's refuses it), starts the
 * replacement backend on 127.0.0.1 and points the app's setting at it.
 */
final class HostSide {
    /**
     * Null until the first install() starts the backend; once it is set, later install() calls
     * skip all setup and reuse it.
     */
    private static backend.ReplacementBackend server;
    /**
     * The permission request answered last, compared by identity so the same request object cannot
     * be answered twice.
     */
    private static ShadowActivity.PermissionsRequest answered;

    private HostSide() {
    }

    /**
     * Synchronized so two callers cannot both see server as null and start two backends; later
     * calls only set the property again and return the same base URL.
     */
    static synchronized String install() {
        if (server == null) {
            host.AndroidKeyStoreStandIn.install();
            try {
                URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            } catch (Error alreadySet) {
                // A factory can be set once per JVM; an earlier sandbox set it.
            }
            try {
                // If start throws, server stays null, so the next install() repeats the whole
                // setup, and the second factory attempt's Error is caught.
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
        // Rounds end once the visible texts are unchanged for four rounds in a row, or when
        // maxMillis of wall time runs out; the first round compares against null, so a screen that
        // is already still still takes five rounds, about 750 ms of sleep.
        long end = System.currentTimeMillis() + maxMillis;
        String last = null;
        int still = 0;
        while (System.currentTimeMillis() < end && still < 4) {
            // Advances the looper's clock by 150 ms, so delayed posts and timeouts fire as they
            // would on a phone, and the sleep below lets background threads make real progress.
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
        // Runs whatever was posted during the last sleep and is already due, without moving the
        // clock further.
        ShadowLooper.idleMainLooper();
    }

    /** The texts a person sees, in screen order: buttons and fields marked, fields with their hint. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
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
                // Empty texts are left out; a clickable label Save becomes "[Save]" and a plain
                // one stays "Save".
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

    /**
     * One step as a person takes it: type:HINT=TEXT, tap:TEXT, back or wait:SECONDS; or as the phone
     * answers: allow or deny (the pending permission request), photo (the camera or picker the app
     * opened), fingerprint or cancel (the biometric prompt on screen).
     */
    static void perform(Activity activity, String step) {
        // Steps are matched exactly or by prefix with no trimming, so an unknown or mistyped step
        // ends in the exception at the bottom.
        if (step.equals("allow") || step.equals("deny")) {
            answerPermissions(activity, step.equals("allow"));
        } else if (step.equals("photo")) {
            handBackPhoto(activity);
        } else if (step.equals("fingerprint")) {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else if (step.equals("cancel")) {
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled.");
        } else if (step.equals("back")) {
            if (activity instanceof ComponentActivity) {
                ((ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
            } else {
                activity.onBackPressed();
            }
        } else if (step.startsWith("wait:")) {
            // wait:1.5 gives settle a limit of 1500 ms, and it may return earlier once the screen
            // is still.
            settle(root(activity), (long) (Double.parseDouble(step.substring(5)) * 1000));
        } else if (step.startsWith("type:")) {
            // The hint is the part between "type:" and the first '=', and everything after that
            // '=' is typed, so "type:Note=a=b" enters "a=b"; a step without '=' makes substring
            // throw, and the cast fails if the view matched by that hint is not an EditText.
            String hint = step.substring(5, step.indexOf('='));
            EditText field = (EditText) find(activity, hint, true);
            field.setText(step.substring(step.indexOf('=') + 1));
        } else if (step.startsWith("tap:")) {
            View view = find(activity, step.substring(4), false);
            // Climbs to the nearest clickable ancestor, because the matched text often sits inside
            // a clickable row; the climb stops at the decor view, whose parent is not a View, and
            // that view is clicked if nothing else is.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** The system's permission screen answers the pending request; the result comes back through the activity's result dispatch. */
    private static void answerPermissions(Activity activity, boolean allow) {
        // Only the most recent request can be answered, and it is refused when it is the same
        // object answered last time.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null || asked == answered) {
            throw new IllegalStateException("no permission request is pending");
        }
        answered = asked;
        if (allow) {
            // Granting at the application means later permission checks report granted; deny
            // revokes nothing granted earlier.
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        // Every requested permission gets the same result, so a request for two permissions cannot
        // be half granted.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Hands the answer to Activity's hidden result dispatch with the permission-request marker
        // and the request's own code, the same way the platform delivers a permission result.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, asked.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data), ClassParameter.from(String.class, "permissions"));
    }

    /** The phone's camera and photo picker: apps that answer the app's two intents. */
    static void installPhoneApps() {
        // Registers one resolving activity for image capture and one for the image picker intent,
        // so the app's lookups for those intents find a handler.
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        for (Intent intent : new Intent[]{new Intent("android.media.action.IMAGE_CAPTURE"), pick}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.example.phone";
            app.activityInfo.name = intent.getAction();
            apps.addResolveInfoForIntent(intent, app);
        }
    }

    /** The camera or photo picker the app opened hands back a picture of the run's own: a green disc on white. */
    private static void handBackPhoto(Activity activity) {
        // Takes the next intent started for a result and removes it, so each photo step needs its
        // own launch by the app.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        if (asked == null) {
            throw new IllegalStateException("no camera or photo picker is open");
        }
        // A 96 by 96 white image with a disc of radius 36 centred at 48,48, covering pixels 12 to
        // 84 on each axis.
        Bitmap picture = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(47, 104, 72));
        new Canvas(picture).drawCircle(48, 48, 36, paint);
        Intent answer = new Intent();
        // Image capture returns the bitmap itself in the "data" extra; the picker instead gets a
        // JPEG at quality 90 written to the cache, overwriting picked.jpg each time, and returned
        // as a file Uri.
        if ("android.media.action.IMAGE_CAPTURE".equals(asked.intent.getAction())) {
            answer.putExtra("data", picture);
        } else {
            File file = new File(activity.getCacheDir(), "picked.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            answer.setData(Uri.fromFile(file));
        }
        // Delivered with RESULT_OK against the recorded intent, so the result reaches the request
        // code the app used.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    /**
     * Calls a bridge MainActivity added to its WebView as the page's script does, with the
     * capability token first: INTERFACE.METHOD(ARGS), ARGS as JSON values separated by commas.
     */
    static Object callBridge(MainActivity activity, String call) throws JSONException {
        // For "Health.read(3,\"steps\")" dot is 6 and open is 11, giving interface Health, method
        // read and the JSON array [3,"steps"]; the interface name therefore cannot contain a dot.
        int dot = call.indexOf('.');
        int open = call.indexOf('(');
        ShadowLoadedWebView page = Shadow.extract(MainActivity.findWebView(activity.getWindow().getDecorView()));
        Object bridge = page.getJavascriptInterface(call.substring(0, dot));
        if (bridge == null) {
            throw new IllegalArgumentException("the page has no " + call.substring(0, dot));
        }
        // Arguments run up to the last ')', so parentheses inside string arguments survive, and
        // "()" yields an empty array.
        JSONArray args = new JSONArray("[" + call.substring(open + 1, call.lastIndexOf(')')) + "]");
        for (Method method : bridge.getClass().getMethods()) {
            // Overloads are told apart by name, the JavascriptInterface annotation and a parameter
            // count one above the argument count, the extra slot holding the capability token; the
            // first match in getMethods order wins.
            if (method.getName().equals(call.substring(dot + 1, open)) && method.isAnnotationPresent(JavascriptInterface.class)
                    && method.getParameterCount() == args.length() + 1) {
                Object[] values = new Object[args.length() + 1];
                values[0] = activity.bridgeCapability.getValue();
                for (int i = 0; i < args.length(); i++) {
                    Class<?> type = method.getParameterTypes()[i + 1];
                    // long and int parameters read the JSON number, and every other parameter type
                    // gets the value as a string, numbers included.
                    values[i + 1] = type == long.class ? args.getLong(i) : type == int.class ? args.getInt(i) : args.getString(i);
                }
                Object returned = fromPage(() -> method.invoke(bridge, values));
                // A void method has no return value to show, so this text stands in for it in the
                // test output.
                return method.getReturnType() == void.class ? "nothing (the answer comes as an event)" : returned;
            }
        }
        throw new IllegalArgumentException("no bridge method " + call);
    }

    /** Calls a bridge as the page's script does: from another thread, while the UI thread runs. */
    static <T> T fromPage(Callable<T> call) {
        // One-element arrays carry the result and the failure out of the lambda, whose captured
        // locals must be effectively final.
        Object[] result = new Object[1];
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                result[0] = call.call();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        thread.start();
        // Idles the main looper between 5 ms joins, so a bridge that posts to the main thread and
        // waits for it can finish instead of hanging the test.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                thread.join(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs anything the call posted just before its thread ended.
        shadowOf(Looper.getMainLooper()).idle();
        if (failure[0] != null) {
            // Any throwable becomes an AssertionError; a failure inside the bridge method arrives
            // wrapped in the reflective InvocationTargetException.
            throw new AssertionError(failure[0]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** The records on the run's Health Connect: steps, heart rate, weight, blood pressure and glucose of the last day. */
    static Record[] healthRecords() {
        // Every time is relative to now: 4200 steps in the last minute, heart rate two hours ago
        // and ten minutes ago, weight 61.5 kg exactly 86400 seconds ago, blood pressure 118 over
        // 76 an hour ago, and glucose 5.4 mmol/L half an hour ago.
        Instant now = Instant.now();
        Metadata metadata = new Metadata.Builder().build();
        return new Record[]{
                new StepsRecord.Builder(metadata, now.minusSeconds(60), now.minusSeconds(30), 4200).build(),
                new HeartRateRecord.Builder(metadata, now.minusSeconds(7200), now.minusSeconds(7000),
                        List.of(new HeartRateRecord.HeartRateSample(70, now.minusSeconds(7100)))).build(),
                new HeartRateRecord.Builder(metadata, now.minusSeconds(600), now.minusSeconds(500),
                        List.of(new HeartRateRecord.HeartRateSample(64, now.minusSeconds(590)),
                                new HeartRateRecord.HeartRateSample(72, now.minusSeconds(520)))).build(),
                new WeightRecord.Builder(metadata, now.minusSeconds(86400), Mass.fromGrams(61500)).build(),
                new BloodPressureRecord.Builder(metadata, now.minusSeconds(3600), 0, Pressure.fromMillimetersOfMercury(118),
                        Pressure.fromMillimetersOfMercury(76), 0).build(),
                new BloodGlucoseRecord.Builder(metadata, now.minusSeconds(1800), 0, BloodGlucose.fromMillimolesPerLiter(5.4), 0, 0).build()};
    }

    static View root(Activity activity) {
        // A dialog that was dismissed is still the latest one, so isShowing decides, and the
        // screen falls back to the activity's window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /**
     * Pre-order search over shown TextViews, which includes buttons and fields; a trimmed exact
     * match returns at once, otherwise the first view whose text merely contains the string is
     * used, so "tap:Save" prefers a "Save" anywhere over an earlier "Save draft".
     */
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

    /**
     * Unlike collect, this keeps invisible views and adds each view before its children.
     */
    static void collectViews(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
