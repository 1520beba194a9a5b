/*
 * One click listener type serving two kinds of control, chosen by mode. Modes 0 and 1 open a date
 * picker for the start or end of a ModuleDateRange and pass the picked date to a wrapper holding
 * the range and a refresh function. Mode 2 opens the wellness manager for one profile. The payload
 * and callback fields are typed Object because their real types depend on the mode.
 */
package com.cyravel.app;

import android.view.View;

import java.io.Serializable;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

public final class SelectorClickListener implements View.OnClickListener {
    public final int mode;
    public final NativeStage6Activity activity;
    public final Object payload;
    public final Object callback;

    /**
     * Only modes 0 and 1 suit this constructor. Any other value reaches the default branch, whose
     * casts expect a JSONObject and a String.
     */
    public SelectorClickListener(NativeStage6Activity activity, NativeStage6Activity.ModuleDateRange range, Function0 refresh, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = range;
        this.callback = refresh;
    }

    public SelectorClickListener(NativeStage6Activity activity, String label, JSONObject profile) {
        this.mode = 2;
        this.payload = profile;
        this.activity = activity;
        this.callback = label;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        Object serializable = this.callback;
        NativeStage6Activity activity = this.activity;
        Object obj = this.payload;
        switch (i) {
            case 0:
                NativeStage6Activity.ModuleDateRange range = (NativeStage6Activity.ModuleDateRange) obj;
                Function0 handler = (Function0) serializable;
                // The picker opens at the range's current start date. StartDateChosen receives the
                // range and the refresh function.
                activity.showDatePicker(range.start, new StartDateChosen(range, handler));
                return;
            case 1:
                NativeStage6Activity.ModuleDateRange range2 = (NativeStage6Activity.ModuleDateRange) obj;
                Function0 handler2 = (Function0) serializable;
                activity.showDatePicker(range2.end, new EndDateChosen(range2, handler2));
                return;
            default:
                JSONObject profile = (JSONObject) obj;
                String str = (String) serializable;
                // optBoolean yields false when the flag is missing, so such profiles ignore the
                // tap. A missing uuid is passed on as an empty string.
                if (profile.optBoolean("can_manage_wellness")) {
                    activity.openWellnessManager(profile.optString("uuid"), str);
                    return;
                } else {
                    return;
                }
        }
    }
}
