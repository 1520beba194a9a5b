/*
 * Lets the keyboard's done action submit the sign-up form. It carries the same eleven widgets as
 * RegisterClickListener and calls the same static submitSignUp, so pressing done and tapping
 * create share one path.
 */
package com.cyravel.app;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public final class RegisterEditorActionListener implements TextView.OnEditorActionListener {
    public final EditText confirmPassword;
    public final Button createButton;
    public final EditText email;
    public final EditText firstName;
    public final EditText lastName;
    public final CheckBox consentBox;
    public final NativeStage6Activity activity;
    public final EditText password;
    public final EditText phone;
    public final CheckBox rememberBox;
    public final TextView statusView;

    /**
     * Arguments are stored by name, so their order must match what callers expect. Several share
     * the EditText type, and a swap would compile without error.
     */
    public RegisterEditorActionListener(CheckBox consentBox, TextView statusView, Button createButton, NativeStage6Activity activity, EditText firstName, EditText lastName, EditText email, EditText phone, EditText password, EditText confirmPassword, CheckBox rememberBox) {
        this.consentBox = consentBox;
        this.statusView = statusView;
        this.createButton = createButton;
        this.activity = activity;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.rememberBox = rememberBox;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE.
        if (i != 6) {
            // Returning false for any other action leaves it to the default editor handling, such
            // as moving to the next field.
            return false;
        }
        NativeStage6Activity.submitSignUp(this.consentBox, this.statusView, this.createButton, this.activity, this.firstName, this.lastName, this.email, this.phone, this.password, this.confirmPassword, this.rememberBox);
        // Returning true marks the done action as handled, so the default editor behaviour is not
        // also applied.
        return true;
    }
}
