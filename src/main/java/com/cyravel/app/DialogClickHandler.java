/*
 * Dialog button listener shared by two dialogs, with kind deciding how target and payload are
 * cast. Kind 0 opens the "pos" module detail on a NativeStage6Activity for the card spec held in
 * payload. Any other kind reads an EditText and answers a pending WebView JavaScript prompt with
 * its trimmed text.
 */
package com.cyravel.app;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.widget.EditText;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final KeyEvent.Callback target;
    public final Object payload;

    public DialogClickHandler(KeyEvent.Callback callback, Object obj, int i) {
        this.kind = i;
        this.target = callback;
        this.payload = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj;
        int i2 = this.kind;
        KeyEvent.Callback callback = this.target;
        Object obj2 = this.payload;
        switch (i2) {
            case 0:
                NativeStage6Activity nativeStage6Activity = (NativeStage6Activity) callback;
                NativeModuleCardSpec nativeModuleCardSpec = (NativeModuleCardSpec) obj2;
                // When the catalog has no "pos" module, the click does nothing.
                NativeModuleSpec findModule = NativeModuleCatalog.findModule("pos");
                if (findModule != null) {
                    nativeStage6Activity.showModuleDetail(findModule, nativeModuleCardSpec);
                    return;
                }
                return;
            default:
                EditText editText = (EditText) callback;
                JsPromptResult jsPromptResult = (JsPromptResult) obj2;
                // The dialog is dismissed first and the prompt confirmed afterwards; the confirmed
                // string is what the page's prompt() call receives.
                dialogInterface.dismiss();
                String obj3 = editText.getText().toString();
                // Strip leading and trailing whitespace and control characters.
                int length = obj3.length() - 1;
                int i4 = 0;
                boolean z = false;
                // The loop first advances i4 past characters at or below a space, then, once z is
                // set, walks length back the same way. For example, "  ab \n" ends with i4 2 and
                // length 3, so "ab" is confirmed. An all-blank or empty entry leaves i4 past
                // length and confirms an empty string.
                while (i4 <= length) {
                    char charAt = obj3.charAt(!z ? i4 : length);
                    if (charAt < ' ' || charAt == ' ') {
                        obj = 1;
                    } else {
                        obj = null;
                    }
                    if (!z) {
                        if (obj == null) {
                            z = true;
                        } else {
                            i4++;
                        }
                    } else if (obj == null) {
                        break;
                    } else {
                        length--;
                    }
                }
                jsPromptResult.confirm(obj3.subSequence(i4, length + 1).toString());
                return;
        }
    }
}
