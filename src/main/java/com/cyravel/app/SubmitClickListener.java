/*
 * Click handler for the sign-in submit button. It holds the sign-in views and the activity
 * captured at construction. On each click it checks them for null and passes them to
 * NativeStage6Activity.submitSignIn. The clicked view itself is ignored, and all sign-in logic
 * lives in submitSignIn.
 */
package com.cyravel.app;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class SubmitClickListener implements View.OnClickListener {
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
     * Parameter order matches the argument order of submitSignIn, from status through password.
     * Several arguments share a type, so swapping two EditTexts or two Buttons would still compile
     * but would feed submitSignIn the wrong fields.
     */
    public SubmitClickListener(TextView textView, Button button, Button button2, CheckBox checkBox, EditText editText, EditText editText2, NativeStage6Activity nativeStage6Activity, EditText editText3, EditText editText4) {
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
    public final void onClick(View view) {
        TextView textView = this.status;
        Button button = this.submit;
        Button button2 = this.phoneTab;
        CheckBox checkBox = this.remember;
        EditText editText = this.phone;
        EditText editText2 = this.email;
        NativeStage6Activity nativeStage6Activity = this.activity;
        EditText editText3 = this.pin;
        EditText editText4 = this.password;
        // A null capture stops the click here, before submitSignIn runs.
        Intrinsics.checkNotNullParameter(textView, "$status");
        Intrinsics.checkNotNullParameter(button, "$submit");
        Intrinsics.checkNotNullParameter(button2, "$phoneTab");
        Intrinsics.checkNotNullParameter(checkBox, "$remember");
        Intrinsics.checkNotNullParameter(editText, "$phone");
        Intrinsics.checkNotNullParameter(editText2, "$email");
        Intrinsics.checkNotNullParameter(nativeStage6Activity, "this$0");
        Intrinsics.checkNotNullParameter(editText3, "$pin");
        Intrinsics.checkNotNullParameter(editText4, "$password");
        // Called statically with the activity passed as an argument, in the same order that
        // SubmitOnEnterListener uses.
        NativeStage6Activity.submitSignIn(textView, button, button2, checkBox, editText, editText2, nativeStage6Activity, editText3, editText4);
    }
}
