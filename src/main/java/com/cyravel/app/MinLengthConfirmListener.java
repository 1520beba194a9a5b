package com.cyravel.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import functions.Callback;
import intrinsics.LambdaBase;
import text.StringChecks;

public final class MinLengthConfirmListener implements View.OnClickListener {
    public final EditText editText;
    public final int minLength;
    public final AlertDialog dialog;
    public final LambdaBase callback;

    public MinLengthConfirmListener(int minLength, AlertDialog dialog, EditText editText, Callback listener) {
        this.editText = editText;
        this.minLength = minLength;
        this.dialog = dialog;
        this.callback = (LambdaBase) listener;
    }

    @Override
    public final void onClick(View view) {
        // Passes the trimmed text on only once it has the required length.
        String text = StringChecks.trim(this.editText.getText().toString()).toString();
        int n = this.minLength;
        // With minLength 4, "abc" shows the error and keeps the dialog open. A minLength of 0 or
        // less never blocks, so even empty text is passed on.
        if (text.length() < n) {
            this.editText.setError(n > 0 ? "Enter at least " + n + " characters." : null);
            if (n > 0) {
                return;
            }
        }
        this.dialog.dismiss();
        ((Callback) this.callback).invoke(text);
    }
}
