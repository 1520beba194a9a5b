package com.cyravel.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.activity.ComponentActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): starts one activity of the app by name under Robolectric, with
 * the replacement backend running, then performs the steps given on the command line. After the
 * start and after each step it prints the texts on the screen and writes a picture of it.
 *   -Dactivity=MainActivity | NativeStage6Activity | NativeRecoveryActivity | PermissionsRationaleActivity
 *   -Dsteps='type:HINT=TEXT|tap:TEXT|back|wait:SECONDS'
 * Not a test: surefire runs it only when named with -Dtest=StartCommand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartCommand {
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        System.out.println("backend: " + HostSide.install());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName("com.cyravel.app." + name);
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup()) {
            Activity activity = controller.get();
            show(activity, name, 0, "start");
            int number = 1;
            for (String step : System.getProperty("steps", "").split("\\|")) {
                if (!step.trim().isEmpty()) {
                    perform(activity, step.trim());
                    show(activity, name, number++, step.trim());
                }
            }
        }
    }

    private static void perform(Activity activity, String step) {
        if (step.equals("back")) {
            if (activity instanceof ComponentActivity) {
                ((ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
            } else {
                activity.onBackPressed();
            }
        } else if (step.startsWith("wait:")) {
            HostSide.settle(root(activity), (long) (Double.parseDouble(step.substring(5)) * 1000));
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

    private static View root(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static View find(Activity activity, String text, boolean byHint) {
        List<View> all = new ArrayList<>();
        collect(root(activity), all);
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

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void show(Activity activity, String name, int number, String step) throws Exception {
        View root = root(activity);
        HostSide.settle(root, 8000);
        root = root(activity);
        System.out.println("== " + number + ": " + step);
        for (String text : HostSide.texts(root)) {
            System.out.println("   " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + "-" + number + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   picture: " + out.getPath());
    }
}
