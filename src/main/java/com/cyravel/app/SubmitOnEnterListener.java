/*
 * Editor-action listener that lets the keyboard's done key submit the sign-in form, in the same
 * way as SubmitClickListener. It captures the same sign-in views and activity and checks each one
 * for null. When the action id is done, it calls NativeStage6Activity.submitSignIn and reports the
 * event as handled. Any other action returns false, so the platform applies its default handling.
 */
package com.cyravel.app;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class SubmitOnEnterListener implements TextView.OnEditorActionListener {
    /**
     * Both switch branches run identical code, so the value passed here does not change behavior.
     */
    public final int kind;
    public final TextView status;
    public final Button submit;
    public final Button phoneTab;
    public final CheckBox remember;
    public final EditText phone;
    public final EditText email;
    public final NativeStage6Activity activity;
    public final EditText pin;
    public final EditText password;

    /**
     * Argument order is the same as in SubmitClickListener, with kind added last, and the
     * parameters that share a type must not be swapped.
     */
    public SubmitOnEnterListener(TextView textView, Button button, Button button2, CheckBox checkBox, EditText editText, EditText editText2, NativeStage6Activity nativeStage6Activity, EditText editText3, EditText editText4, int i) {
        this.kind = i;
        this.status = textView;
        this.submit = button;
        this.phoneTab = button2;
        this.remember = checkBox;
        this.phone = editText;
        this.email = editText2;
        this.activity = nativeStage6Activity;
        this.pin = editText3;
        this.password = editText4;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        int i2 = this.kind;
        // Stays false unless the done action is handled, so other actions are not consumed.
        boolean z = false;
        switch (i2) {
            case 0:
                {
                    TextView textView2 = this.status;
                    // The null checks run before the action id is tested, so a missing capture
                    // fails even on keys that would not submit.
                    Intrinsics.checkNotNullParameter(textView2, "$status");
                    Button button = this.submit;
                    Intrinsics.checkNotNullParameter(button, "$submit");
                    Button button2 = this.phoneTab;
                    Intrinsics.checkNotNullParameter(button2, "$phoneTab");
                    CheckBox checkBox = this.remember;
                    Intrinsics.checkNotNullParameter(checkBox, "$remember");
                    EditText editText = this.phone;
                    Intrinsics.checkNotNullParameter(editText, "$phone");
                    EditText editText2 = this.email;
                    Intrinsics.checkNotNullParameter(editText2, "$email");
                    NativeStage6Activity nativeStage6Activity = this.activity;
                    Intrinsics.checkNotNullParameter(nativeStage6Activity, "this$0");
                    EditText editText3 = this.pin;
                    Intrinsics.checkNotNullParameter(editText3, "$pin");
                    EditText editText4 = this.password;
                    Intrinsics.checkNotNullParameter(editText4, "$password");
                    // 6 is the IME "done" action
                    if (i == 6) {
                        // Submits using the captured status view, not the editor that raised the
                        // action, and then reports the event as consumed.
                        NativeStage6Activity.submitSignIn(textView2, button, button2, checkBox, editText, editText2, nativeStage6Activity, editText3, editText4);
                        z = true;
                    }
                    return z;
                }
            default:
                {
                    // Identical to the branch above.
                    TextView textView2 = this.status;
                    Intrinsics.checkNotNullParameter(textView2, "$status");
                    Button button = this.submit;
                    Intrinsics.checkNotNullParameter(button, "$submit");
                    Button button2 = this.phoneTab;
                    Intrinsics.checkNotNullParameter(button2, "$phoneTab");
                    CheckBox checkBox = this.remember;
                    Intrinsics.checkNotNullParameter(checkBox, "$remember");
                    EditText editText = this.phone;
                    Intrinsics.checkNotNullParameter(editText, "$phone");
                    EditText editText2 = this.email;
                    Intrinsics.checkNotNullParameter(editText2, "$email");
                    NativeStage6Activity nativeStage6Activity = this.activity;
                    Intrinsics.checkNotNullParameter(nativeStage6Activity, "this$0");
                    EditText editText3 = this.pin;
                    Intrinsics.checkNotNullParameter(editText3, "$pin");
                    EditText editText4 = this.password;
                    Intrinsics.checkNotNullParameter(editText4, "$password");
                    // Same done test and submission as kind 0.
                    if (i == 6) {
                        NativeStage6Activity.submitSignIn(textView2, button, button2, checkBox, editText, editText2, nativeStage6Activity, editText3, editText4);
                        z = true;
                    }
                    return z;
                }
        }
    }
}
