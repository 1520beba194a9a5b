package com.cyravel.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts one activity of the app by name under Robolectric, with
 * the replacement backend running, a camera, a photo picker and Health Connect records on the
 * phone, then performs the steps given on the command line. After the start and after each step
 * it prints the texts on the screen, the latest toast and the scripts the app sent its page, and
 * writes a picture of the screen.
 *   -Dactivity=MainActivity | NativeStage6Activity | NativeRecoveryActivity | PermissionsRationaleActivity
 *   -Dsteps='type:HINT=TEXT|tap:TEXT|back[:ANSWER]|wait:SECONDS|allow|deny|photo|fingerprint|cancel
 *            |away:SECONDS[:ANSWER]|restart|page:INTERFACE.METHOD(ARGS)|page:location.assign("URL")'
 * ANSWER is what the run's page answers when the app asks it by script (MainActivity).
 * The first picture is the screen as the activity starts, the second once its background work
 * has finished. Not a test: surefire runs it only when named with -Dtest=StartCommand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = {ShadowLoadedWebView.class, ShadowHealthConnectService.class})
public class StartCommand {
    private ActivityController<? extends Activity> controller;
    private WebView page;
    private int scriptsShown;
    private Toast toastShown;

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        System.out.println("backend: " + HostSide.install());
        ShadowHealthConnectService.install(HostSide.healthRecords());
        HostSide.installPhoneApps();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName("com.cyravel.app." + name);
        controller = Robolectric.buildActivity(type).setup();
        try {
            show(name, 0, "start", false, null);
            show(name, 1, "background work finished", true, null);
            int number = 2;
            for (String step : System.getProperty("steps", "").split("\\|")) {
                if (!step.trim().isEmpty()) {
                    String said = perform(step.trim(), type);
                    show(name, number++, step.trim(), true, said);
                }
            }
        } finally {
            controller.close();
        }
    }

    /** Takes one step; what the page was told or answered comes back to be printed. */
    private String perform(String step, Class<? extends Activity> type) throws Exception {
        String[] parts = step.split(":", 3);
        ValueCallback<String> asked = lastQuestion();
        if (step.equals("restart")) {
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(type).setup();
        } else if (parts[0].equals("away")) {
            // In the background for that long, the wall clock and the main looper's moving on; then back.
            controller.pause().stop();
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(parts[1]) * 1000);
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            controller.restart().resume();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return answer(asked, parts.length > 2 ? parts[2] : null);
        } else if (parts[0].equals("back")) {
            HostSide.perform(controller.get(), "back");
            return answer(asked, parts.length > 1 ? parts[1] : null);
        } else if (step.startsWith("page:location.assign(")) {
            // The page's script goes to another URL of the portal.
            page.loadUrl(new org.json.JSONArray("[" + step.substring(21, step.lastIndexOf(')')) + "]").getString(0));
        } else if (parts[0].equals("page")) {
            return "the bridge returned: " + HostSide.callBridge((MainActivity) controller.get(), step.substring(5));
        } else {
            HostSide.perform(controller.get(), step);
        }
        return null;
    }

    /** The callback of the latest script the app sent its page, by which the page answers. */
    private ValueCallback<String> lastQuestion() {
        return page == null ? null : ((ShadowLoadedWebView) Shadow.extract(page)).getLastEvaluatedJavascriptCallback();
    }

    /** The run's page answers the question the app asked it by script during the step. */
    private String answer(ValueCallback<String> before, String value) {
        ValueCallback<String> asked = lastQuestion();
        if (value == null || asked == null || asked == before) {
            return null;
        }
        asked.onReceiveValue(value);
        return "the page answered: " + value;
    }

    private void show(String name, int number, String step, boolean settle, String said) throws Exception {
        Activity activity = controller.get();
        View screen = activity.getWindow().getDecorView();
        if (settle) {
            HostSide.settle(HostSide.root(activity), 8000);
        }
        View top = HostSide.root(activity);
        System.out.println("== " + number + ": " + step);
        if (said != null) {
            System.out.println("   " + said);
        }
        if (activity.isFinishing()) {
            System.out.println("   (the activity has finished)");
        }
        for (String text : HostSide.texts(screen)) {
            System.out.println("   " + text);
        }
        if (ShadowToast.getLatestToast() != toastShown) {
            toastShown = ShadowToast.getLatestToast();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        WebView web = activity instanceof MainActivity ? MainActivity.findWebView(screen) : null;
        if (web != page) {
            page = web;
            scriptsShown = 0;
        }
        if (page != null) {
            ShadowLoadedWebView shadow = Shadow.extract(page);
            for (String script : shadow.scripts.subList(scriptsShown, shadow.scripts.size())) {
                String line = script.replaceAll("\\s+", " ");
                System.out.println("   to the page: " + (line.length() > 160 ? line.substring(0, 160) + "…" : line));
            }
            scriptsShown = shadow.scripts.size();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (top != screen) {
            // A dialog is up: its texts, and its window drawn over the screen's middle.
            System.out.println("   -- dialog --");
            for (String text : HostSide.texts(top)) {
                System.out.println("   " + text);
            }
            canvas.drawARGB(96, 0, 0, 0);
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File out = new File("target/screens/" + name + "-" + number + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   picture: " + out.getPath());
    }
}
