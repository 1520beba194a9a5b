/*
 * Routes one click to one of four actions, chosen by the constructor that built the listener:
 * picking a program date, logging a manual metric reading, submitting a verification code, or
 * switching a reminder between paused and active. Each constructor sets action and stores its
 * arguments in the shared untyped slots first to fifth. onClick reads the slots back and casts
 * them to the types that constructor stored, then either opens a date picker or hands a task to
 * the activity's executor. Any throwable raised while handling the click, checked or not, leaves
 * onClick unchanged.
 */
package com.cyravel.app;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 is the date picker, 1 metric entry, 2 code verification and
     * 3 the reminder toggle; any value other than 0 to 2 takes the toggle branch.
     */
    public final int action;
    /**
     * Untyped slot whose content depends on action; each constructor decides what it holds, and
     * onClick casts it back with the matching type.
     */
    public final Object first;

    public final Object second;

    public final NativeStage6Activity activity;

    public final Object third;

    public final Object fourth;

    public final Object fifth;

    /**
     * Action 0: the slots are filled so that onClick passes the five strings to
     * ProgramDateCallback in this same argument order (str, str2, str3, str4, str5).
     */
    public ActionClickListener2(NativeStage6Activity nativeStage6Activity, String str, String str2, String str3, String str4, String str5) {
        this.action = 0;
        this.activity = nativeStage6Activity;
        this.third = str;
        this.fourth = str2;
        this.fifth = str3;
        this.first = str4;
        this.second = str5;
    }

    /**
     * Action 3: reminder is read only for its status field; the three identifiers and syncKey are
     * forwarded unchanged to the toggle task.
     */
    public ActionClickListener2(NativeStage6Activity activity, String programUuid, JSONObject reminder, String profileUuid, String memberUuid, String syncKey) {
        this.action = 3;
        this.activity = activity;
        this.third = programUuid;
        this.second = reminder;
        this.fourth = profileUuid;
        this.fifth = memberUuid;
        this.first = syncKey;
    }


    /**
     * Action 2: holds the challenge payload and the widgets that the verify branch reads, disables
     * and updates.
     */
    public ActionClickListener2(JSONObject challengeData, EditText codeInput, TextView errorView, Button verifyButton, NativeStage6Activity activity2, CheckBox rememberBox) {
        this.action = 2;
        this.third = challengeData;
        this.fourth = codeInput;
        this.fifth = errorView;
        this.first = verifyButton;
        this.activity = activity2;
        this.second = rememberBox;
    }

    /**
     * Action 1: secondaryInput may be null, in which case only the primary value is read.
     */
    public ActionClickListener2(EditText valueInput, EditText secondaryInput, String metricCode, NativeStage6Activity activity2, String profileUuid, String memberUuid) {
        this.action = 1;
        this.first = valueInput;
        this.second = secondaryInput;
        this.third = metricCode;
        this.activity = activity2;
        this.fourth = profileUuid;
        this.fifth = memberUuid;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            // The slots are read once here and each branch reinterprets them with its own casts. A
            // slot's type must match what that action's constructor stored, or the cast throws
            // ClassCastException.
            int i = this.action;
            Object obj = this.fifth;
            Object obj2 = this.fourth;
            Object obj3 = this.second;
            Object obj4 = this.third;
            switch (i) {
                case 0: {
                    NativeStage6Activity nativeStage6Activity = this.activity;
                    // The picker opens on today's date, and the callback receives the activity and
                    // all five stored strings.
                    nativeStage6Activity.showDatePicker(new Date(),
                            new ProgramDateCallback(nativeStage6Activity, (String) obj4, (String) obj2, (String) obj, (String) this.first, (String) obj3));
                    return;
                }
                case 1: {
                    EditText valueInput = (EditText) this.first;
                    EditText secondaryInput = (EditText) obj3;
                    String metricCode = (String) obj4;
                    String profileUuid = (String) obj2;
                    String memberUuid = (String) obj;
                    // The text is trimmed before parsing, so " 72.5 " yields 72.5, while "abc" or
                    // an empty field yields null.
                    Double b = StringsKt.toDoubleOrNull(StringsKt.trim(valueInput.getText().toString()).toString());
                    Editable editable2;
                    String secondaryText;
                    String s2;
                    Double b2;
                    // The secondary value stays null when there is no second field or its text is
                    // not a number.
                    if (secondaryInput != null && (editable2 = secondaryInput.getText()) != null && (secondaryText = editable2.toString()) != null
                            && (s2 = StringsKt.trim(secondaryText).toString()) != null) {
                        b2 = StringsKt.toDoubleOrNull(s2);
                    } else {
                        b2 = null;
                    }
                    NativeStage6Activity nativeStage6Activity = this.activity;
                    // Blood pressure readings need both the primary and the secondary value
                    if (b == null || (metricCode.equals("blood_pressure") && b2 == null)) {
                        // Toast duration 1 is LENGTH_LONG. Nothing is sent when validation fails.
                        Toast.makeText(nativeStage6Activity, "Enter a valid numeric value.", 1).show();
                        return;
                    }
                    // For a reading of 120 with a secondary value of 80, the payload holds
                    // metric_code, numeric_value 120.0, source manual, source_label Manual and
                    // secondary_value 80.0. The optional keys are added only when their values are
                    // present.
                    JSONObject put = new JSONObject().put("metric_code", metricCode).put("numeric_value", b.doubleValue()).put("source", "manual").put("source_label", "Manual");
                    if (b2 != null) {
                        put.put("secondary_value", b2.doubleValue());
                    }
                    if (profileUuid != null) {
                        put.put("family_profile_uuid", profileUuid);
                    }
                    // The payload and identifiers go to ProgramLoadTask, built with mode 0, on the
                    // activity's executor.
                    nativeStage6Activity.executor.execute(new ProgramLoadTask(0, nativeStage6Activity, metricCode, profileUuid, memberUuid, put));
                    return;
                }
                case 2: {
                    JSONObject challengeData = (JSONObject) obj4;
                    EditText codeInput = (EditText) obj2;
                    TextView errorView = (TextView) obj;
                    Button verifyButton = (Button) this.first;
                    CheckBox rememberBox = (CheckBox) obj3;
                    // optString yields an empty string when the key is absent, and the blank check
                    // below rejects it.
                    String challengeToken = challengeData.optString("challenge_token");
                    String code = StringsKt.trim(codeInput.getText().toString()).toString();
                    if (!StringsKt.isBlank(challengeToken) && !StringsKt.isBlank(code)) {
                        // The button is disabled and relabelled before the task is queued, so
                        // further taps cannot resubmit while it stays disabled.
                        verifyButton.setEnabled(false);
                        verifyButton.setText("Verifying\u2026");
                        // Visibility 8 is View.GONE, which hides any earlier error before the new
                        // attempt; 0 in the else branch is View.VISIBLE.
                        errorView.setVisibility(8);
                        NativeStage6Activity nativeStage6Activity = this.activity;
                        nativeStage6Activity.executor.execute(new NativeStageTask(nativeStage6Activity, challengeToken, code, rememberBox, verifyButton, errorView, 0));
                    } else {
                        errorView.setText("Enter your authenticator or recovery code.");
                        errorView.setVisibility(0);
                    }
                    return;
                }
                default: {
                    String programUuid = (String) obj4;
                    JSONObject reminder = (JSONObject) obj3;
                    String profileUuid = (String) obj2;
                    String memberUuid = (String) obj;
                    String syncKey = (String) this.first;
                    // Toggle between paused and active
                    String nextStatus = Intrinsics.areEqual(reminder.optString("status"), "paused") ? "active" : "paused";
                    NativeStage6Activity nativeStage6Activity = this.activity;
                    // Any status other than "paused", including the empty string from a missing
                    // key, leads to "paused". The new status goes to NativeStageTask, built with
                    // mode 4, together with the identifiers and syncKey.
                    nativeStage6Activity.executor.execute(new NativeStageTask(nativeStage6Activity, programUuid, nextStatus, (Object) profileUuid, (Object) memberUuid, (Object) syncKey, 4));
                    return;
                }
            }
        } catch (Throwable throwable) {
            // This throw only satisfies the compiler: sneakyThrow itself throws the original
            // throwable, so its RuntimeException return value is never produced.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
