/*
 * Checks a dialog's text field on a button click. The trimmed text must reach minLength before the
 * dialog closes and the callback receives it; shorter text puts an error on the field instead.
 */
package com.cyravel.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class MinLengthConfirmListener implements View.OnClickListener {
    public final EditText editText;
    public final int minLength;
    public final AlertDialog dialog;
    public final Function1 callback;

    public MinLengthConfirmListener(int minLength, AlertDialog dialog, EditText editText, Function1 listener) {
        this.editText = editText;
        this.minLength = minLength;
        this.dialog = dialog;
        this.callback = listener;
    }

    @Override
    public final void onClick(View view) {
        // Passes the trimmed text on only once it has the required length.
        String text = StringsKt.trim(this.editText.getText().toString()).toString();
        int n = this.minLength;
        if (text.length() < n) {
            this.editText.setError(n > 0 ? "Enter at least " + n + " characters." : null);
            // When minLength is zero or negative, the error is cleared and short or empty text
            // still passes; with minLength 3, "ab" stops here.
            if (n > 0) {
                return;
            }
        }
        this.dialog.dismiss();
        this.callback.invoke(text);
    }
}
