/*
 * Handles clicks for the two tabs of a sign-in form and for a program note button. Modes 0 and 1
 * pass the form's four fields, both tabs and the activity to NativeStage6Activity.toggleAuthMode,
 * differing only in its final flag. Mode 2 is set by the string constructor and opens a note
 * dialog whose save callback receives the program details. The six Object fields are shared
 * between the two uses: they hold views in modes 0 and 1 and strings in mode 2, and each branch
 * casts them back to what its constructor stored.
 */
package com.cyravel.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

public final class FormClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch. The view constructor takes it from the caller, and the string
     * constructor fixes it at 2.
     */
    public final int mode;
    /**
     * Typed Object because the string constructor reuses these slots: phoneField holds the dialog
     * title, pinField the program UUID, emailField the name, passwordField the detail, phoneTab
     * the status and emailTab the return target.
     */
    public final Object phoneField;
    public final Object pinField;
    public final Object emailField;
    public final Object passwordField;
    public final Object phoneTab;
    public final NativeStage6Activity activity;
    public final Object emailTab;

    public FormClickListener(EditText phone, EditText pin, EditText email, EditText password, Button phoneTab, NativeStage6Activity activity, Button emailTab, int mode) {
        this.mode = mode;
        this.phoneField = phone;
        this.pinField = pin;
        this.emailField = email;
        this.passwordField = password;
        this.phoneTab = phoneTab;
        this.activity = activity;
        this.emailTab = emailTab;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                EditText phone = (EditText) this.phoneField;
                EditText pin = (EditText) this.pinField;
                EditText email = (EditText) this.emailField;
                EditText password = (EditText) this.passwordField;
                Button phoneTab = (Button) this.phoneTab;
                Button emailTab = (Button) this.emailTab;
                // Kotlin null checks on every captured value; a null one throws before
                // toggleAuthMode is reached.
                Intrinsics.checkNotNullParameter(phone, "$phone");
                Intrinsics.checkNotNullParameter(pin, "$pin");
                Intrinsics.checkNotNullParameter(email, "$email");
                Intrinsics.checkNotNullParameter(password, "$password");
                Intrinsics.checkNotNullParameter(phoneTab, "$phoneTab");
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(emailTab, "$emailTab");
                // Passes true here and false in case 1; both tabs make the same call and differ
                // only in this last argument.
                NativeStage6Activity.toggleAuthMode(phone, pin, email, password, phoneTab, this.activity, emailTab, true);
                return;
            }
            case 1: {
                EditText phone = (EditText) this.phoneField;
                EditText pin = (EditText) this.pinField;
                EditText email = (EditText) this.emailField;
                EditText password = (EditText) this.passwordField;
                Button phoneTab = (Button) this.phoneTab;
                Button emailTab = (Button) this.emailTab;
                Intrinsics.checkNotNullParameter(phone, "$phone");
                Intrinsics.checkNotNullParameter(pin, "$pin");
                Intrinsics.checkNotNullParameter(email, "$email");
                Intrinsics.checkNotNullParameter(password, "$password");
                Intrinsics.checkNotNullParameter(phoneTab, "$phoneTab");
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(emailTab, "$emailTab");
                NativeStage6Activity.toggleAuthMode(phone, pin, email, password, phoneTab, this.activity, emailTab, false);
                return;
            }
            default: {
                String title = (String) this.phoneField;
                String programUuid = (String) this.pinField;
                String programName = (String) this.emailField;
                String programDetail = (String) this.passwordField;
                String programStatus = (String) this.phoneTab;
                String returnTo = (String) this.emailTab;
                // The title goes only to the dialog itself, while the callback receives the
                // activity and the other five program strings.
                this.activity.showNoteDialog(title, "Add an optional personal note. Program notes remain self-reported and do not create a diagnosis.", "Note", 0, "Save",
                        new ProgramNoteCallback(this.activity, programUuid, programName, programDetail, programStatus, returnTo));
                return;
            }
        }
    }

    /**
     * Builds the note-button variant. Mode is forced to 2, so onClick takes the default branch and
     * reads the fields back as strings.
     */
    public FormClickListener(NativeStage6Activity activity, String title, String programUuid, String programName, String programDetail, String programStatus, String returnTo) {
        this.mode = 2;
        this.activity = activity;
        this.phoneField = title;
        this.pinField = programUuid;
        this.emailField = programName;
        this.passwordField = programDetail;
        this.phoneTab = programStatus;
        this.emailTab = returnTo;
    }
}
