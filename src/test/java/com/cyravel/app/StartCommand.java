package com.cyravel.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts one activity of the app by name under Robolectric, with
 * the replacement backend running, then performs the steps given on the command line. After the
 * start and after each step it prints the texts on the screen and writes a picture of it.
 *   -Dactivity=MainActivity | NativeStage6Activity | NativeRecoveryActivity | PermissionsRationaleActivity
 *   -Dsteps='type:HINT=TEXT|tap:TEXT|back|wait:SECONDS'
 * The first picture is the screen as the activity starts, the second once its background work
 * has finished. Not a test: surefire runs it only when named with -Dtest=StartCommand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = {ShadowLoadedWebView.class, ShadowHealthConnectService.class})
public class StartCommand {
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        System.out.println("backend: " + HostSide.install());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName("com.cyravel.app." + name);
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup()) {
            Activity activity = controller.get();
            show(activity, name, 0, "start", false);
            show(activity, name, 1, "background work finished", true);
            int number = 2;
            for (String step : System.getProperty("steps", "").split("\\|")) {
                if (!step.trim().isEmpty()) {
                    HostSide.perform(activity, step.trim());
                    show(activity, name, number++, step.trim(), true);
                }
            }
        }
    }

    private static void show(Activity activity, String name, int number, String step, boolean settle) throws Exception {
        View screen = activity.getWindow().getDecorView();
        if (settle) {
            HostSide.settle(HostSide.root(activity), 8000);
        }
        View top = HostSide.root(activity);
        System.out.println("== " + number + ": " + step);
        for (String text : HostSide.texts(screen)) {
            System.out.println("   " + text);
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
