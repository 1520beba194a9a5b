/*
 * Once a session-entry dialog is shown, sets its positive button's click handler to a
 * SessionSaveClickListener carrying the same inputs and identifiers. This has to happen on show,
 * because AlertDialog buttons are created only then. Attaching the listener to the button directly
 * means the save handler decides when to dismiss, so invalid input keeps the dialog open.
 */
package com.cyravel.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

public final class ProgramDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText amountInput;
    public final EditText secondaryInput;
    public final boolean distanceMode;
    public final NativeStage6Activity activity;
    public final EditText noteInput;
    public final String programUuid;
    public final String profileUuid;
    public final String memberUuid;
    public final String syncKey;

    public ProgramDialogShowListener(AlertDialog alertDialog, EditText editText, EditText editText2, EditText editText3, NativeStage6Activity nativeStage6Activity, String programUuid, String profileUuid, String memberUuid, String syncKey, boolean z) {
        this.dialog = alertDialog;
        this.amountInput = editText;
        this.secondaryInput = editText2;
        this.distanceMode = z;
        this.activity = nativeStage6Activity;
        this.noteInput = editText3;
        this.programUuid = programUuid;
        this.profileUuid = profileUuid;
        this.memberUuid = memberUuid;
        this.syncKey = syncKey;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        String programUuid = this.programUuid;
        Intrinsics.checkNotNullParameter(programUuid, "$programUuid");
        AlertDialog dialog = this.dialog;
        // Button -1 is DialogInterface.BUTTON_POSITIVE.
        dialog.getButton(-1).setOnClickListener(new SessionSaveClickListener(dialog, amountInput, secondaryInput, noteInput, activity, programUuid, profileUuid, this.memberUuid, syncKey, distanceMode));
    }
}
