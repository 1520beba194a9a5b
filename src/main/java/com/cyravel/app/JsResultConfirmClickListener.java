/*
 * Acts as the button handler for JavaScript dialogs, with the action id picking the outcome: 0 and
 * 2 confirm the JsResult, 1 cancels it, and any other id cancels a JsPromptResult. Each branch
 * dismisses the dialog first, then answers the result so the waiting page script resumes.
 */
package com.cyravel.app;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

// Dismisses a JavaScript dialog and confirms or cancels its result, depending on the action id.
public final class JsResultConfirmClickListener implements DialogInterface.OnClickListener {

    public final int action;

    public final JsResult result;

    public JsResultConfirmClickListener(JsResult jsResult, int action) {
        this.action = action;
        this.result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        JsResult jsResult = this.result;
        switch (action) {
            case 0:
                dialogInterface.dismiss();
                jsResult.confirm();
                break;
            case 1:
                dialogInterface.dismiss();
                jsResult.cancel();
                break;
            case 2:
                dialogInterface.dismiss();
                jsResult.confirm();
                break;
            default:
                // Any id not matched above requires a JsPromptResult; another JsResult type throws
                // a ClassCastException here.
                JsPromptResult jsPromptResult = (JsPromptResult) jsResult;
                dialogInterface.dismiss();
                jsPromptResult.cancel();
                break;
        }
    }
}
