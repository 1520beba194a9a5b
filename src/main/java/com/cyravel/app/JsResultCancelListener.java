/*
 * Handles a JavaScript dialog being cancelled by dismissing it and cancelling its JsResult, so the
 * waiting page script is released. Every action id gives the same outcome. The default branch
 * casts to JsPromptResult, so that id needs a prompt result.
 */
package com.cyravel.app;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

// Cancels the pending JavaScript dialog result when the dialog is dismissed.
public final class JsResultCancelListener implements DialogInterface.OnCancelListener {

    public final int action;

    public final JsResult result;

    public JsResultCancelListener(JsResult jsResult, int action) {
        this.action = action;
        this.result = jsResult;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int action = this.action;
        JsResult jsResult = this.result;
        switch (action) {
            case 0:
                dialogInterface.dismiss();
                jsResult.cancel();
                break;
            case 1:
                dialogInterface.dismiss();
                jsResult.cancel();
                break;
            default:
                JsPromptResult jsPromptResult = (JsPromptResult) jsResult;
                dialogInterface.dismiss();
                jsPromptResult.cancel();
                break;
        }
    }
}
