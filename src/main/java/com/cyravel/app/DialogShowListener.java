/*
 * Show listener that waits until the dialog is on screen, then replaces the positive button's
 * click handler with a MinLengthConfirmListener built from the same mode, dialog, input field and
 * callback.
 */
package com.cyravel.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import kotlin.jvm.functions.Function1;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final int mode;
    public final Function1 callback;

    public DialogShowListener(int mode, AlertDialog alertDialog, EditText editText, Function1 callback) {
        this.dialog = alertDialog;
        this.input = editText;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // This work sits in onShow because an AlertDialog creates its buttons only when it is
        // shown, and getButton would return null before that.
        AlertDialog alertDialog = this.dialog;
        // Replace the positive button's default handler so the dialog can stay open
        alertDialog.getButton(-1).setOnClickListener(new MinLengthConfirmListener(this.mode, alertDialog, this.input, this.callback));
    }
}
