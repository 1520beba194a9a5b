/*
 * Holds every widget of the sign-up form and, when the create button is tapped, hands all of them
 * to NativeStage6Activity.submitSignUp. The listener reads no field values itself and keeps no
 * state beyond these references.
 */
package com.cyravel.app;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public final class RegisterClickListener implements View.OnClickListener {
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
     * Parameters are stored by name, but onClick must pass them in submitSignUp's order, consent
     * box first and remember box last. Several share the EditText type, so swapping two of them
     * would still compile but send the wrong values.
     */
    public RegisterClickListener(CheckBox consentBox, TextView statusView, Button createButton, NativeStage6Activity activity, EditText firstName, EditText lastName, EditText email, EditText phone, EditText password, EditText confirmPassword, CheckBox rememberBox) {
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
    public final void onClick(View view) {
        NativeStage6Activity.submitSignUp(this.consentBox, this.statusView, this.createButton, this.activity, this.firstName, this.lastName, this.email, this.phone, this.password, this.confirmPassword, this.rememberBox);
    }
}
