/*
 * Validates a workout or running entry from dialog fields, builds an event payload stamped with
 * the current time, closes the dialog and passes the payload to the activity's logEvent.
 * distanceMode selects the running shape, a distance in km plus a second value, over the workout
 * shape of minutes only. On invalid input the dialog stays open and an error is shown on the
 * amount field.
 */
package com.cyravel.app;

import android.app.AlertDialog;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.Date;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SessionSaveClickListener implements View.OnClickListener {

    public final EditText amountInput;
    public final EditText secondaryInput;
    public final boolean distanceMode;
    public final NativeStage6Activity activity;
    public final EditText noteInput;
    public final AlertDialog dialog;
    public final String programUuid;
    public final String profileUuid;
    public final String memberUuid;
    public final String syncKey;

    public SessionSaveClickListener(AlertDialog alertDialog, EditText editText, EditText editText2, EditText editText3, NativeStage6Activity nativeStage6Activity, String programUuid, String profileUuid, String memberUuid, String syncKey, boolean z) {
        this.amountInput = editText;
        this.secondaryInput = editText2;
        this.distanceMode = z;
        this.activity = nativeStage6Activity;
        this.noteInput = editText3;
        this.dialog = alertDialog;
        this.programUuid = programUuid;
        this.profileUuid = profileUuid;
        this.memberUuid = memberUuid;
        this.syncKey = syncKey;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            String programUuid = this.programUuid;
            Intrinsics.checkNotNullParameter(programUuid, "$programUuid");
            EditText editText = this.amountInput;
            // The text is trimmed before parsing, so blanks and non-numbers become null and fail
            // the check below.
            Double b = StringsKt.toDoubleOrNull(StringsKt.trim(editText.getText().toString()).toString());
            EditText editText2 = this.secondaryInput;
            Double b2 = null;
            Editable text2 = editText2 != null ? editText2.getText() : null;
            String secondaryText;
            if (text2 != null && (secondaryText = text2.toString()) != null && (secondaryText = StringsKt.trim(secondaryText).toString()) != null) {
                b2 = StringsKt.toDoubleOrNull(secondaryText);
            }
            // Distance sessions also need a positive secondary value
            if (b == null || b.doubleValue() <= 0.0d || (this.distanceMode && (b2 == null || b2.doubleValue() <= 0.0d))) {
                // Only the amount field shows the error, even when it was the secondary value that
                // failed.
                editText.setError("Enter a valid value.");
                return;
            }
            // event_at is formatted with the activity's dateFormat at the moment of saving.
            JSONObject put = new JSONObject().put("event_at", this.activity.dateFormat.format(new Date()));
            boolean z = this.distanceMode;
            if (z) {
                // In running mode, inputs 5 and 30 give numeric_value 5.0, secondary_value 30.0
                // and unit km. In workout mode, 45 gives secondary_value 45.0 and unit minutes,
                // with no numeric_value.
                put.put("numeric_value", b.doubleValue());
                put.put("secondary_value", b2);
                put.put("unit", "km");
            } else {
                put.put("secondary_value", b.doubleValue());
                put.put("unit", "minutes");
            }
            String s2 = StringsKt.trim(this.noteInput.getText().toString()).toString();
            // A blank note is left out rather than sent empty.
            if (!StringsKt.isBlank(s2)) {
                put.put("note", s2);
            }
            // The dialog closes only after validation has passed, and before the event is handed
            // on.
            this.dialog.dismiss();
            // The event type is running_session in distance mode and workout_session otherwise.
            this.activity.logEvent(programUuid, z ? "running_session" : "workout_session", put, this.profileUuid, this.memberUuid, this.syncKey);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
