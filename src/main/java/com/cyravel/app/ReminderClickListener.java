/*
 * Turns a tap on a reminder control into one of four activity actions, chosen by an action code
 * fixed at construction. Codes 0 and 1 open the log dialog with its boolean flag set to true or
 * false. Code 2 submits the reminder as taken, and any other code submits it as not_taken_yet.
 * Every branch passes the captured code, extra, value and detail strings through unchanged.
 */
package com.cyravel.app;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ReminderClickListener implements View.OnClickListener {

    /**
     * Any value other than 0, 1 or 2 behaves as the not_taken_yet update.
     */
    public final int action;
    public final NativeStage6Activity activity;
    public final String code;
    public final String extra;
    public final String value;
    public final String detail;

    /**
     * Stores every argument as given; nothing is checked until a tap.
     */
    public ReminderClickListener(NativeStage6Activity nativeStage6Activity, String code, String extra, String value, String detail, int action) {
        this.action = action;
        this.activity = nativeStage6Activity;
        this.code = code;
        this.extra = extra;
        this.value = value;
        this.detail = detail;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0: {
                NativeStage6Activity activity = ReminderClickListener.this.activity;
                String code = ReminderClickListener.this.code;
                String extra = ReminderClickListener.this.extra;
                String value = ReminderClickListener.this.value;
                String detail = ReminderClickListener.this.detail;

                // The log dialog branches need both code and extra to be non-null, and they throw
                // before opening the dialog otherwise.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNull(code);
                Intrinsics.checkNotNull(extra);
                activity.showLogDialog(code, true, extra, value, detail);
                break;
            }
            case 1: {
                NativeStage6Activity activity = ReminderClickListener.this.activity;
                String code = ReminderClickListener.this.code;
                String extra = ReminderClickListener.this.extra;
                String value = ReminderClickListener.this.value;
                String detail = ReminderClickListener.this.detail;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNull(code);
                Intrinsics.checkNotNull(extra);
                activity.showLogDialog(code, false, extra, value, detail);
                break;
            }
            case 2: {
                NativeStage6Activity activity = ReminderClickListener.this.activity;
                String code = ReminderClickListener.this.code;
                String extra = ReminderClickListener.this.extra;
                String value = ReminderClickListener.this.value;
                String detail = ReminderClickListener.this.detail;

                // The update branches need only code to be non-null; extra, value and detail may
                // be null and are passed on as they are.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNull(code);
                // taken and not_taken_yet are the only two status strings this listener sends.
                activity.submitReminderUpdate(code, extra, value, detail, "taken");
                break;
            }
            default: {
                NativeStage6Activity activity = ReminderClickListener.this.activity;
                String code = ReminderClickListener.this.code;
                String extra = ReminderClickListener.this.extra;
                String value = ReminderClickListener.this.value;
                String detail = ReminderClickListener.this.detail;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNull(code);
                activity.submitReminderUpdate(code, extra, value, detail, "not_taken_yet");
                break;
            }
        }
    }
}
