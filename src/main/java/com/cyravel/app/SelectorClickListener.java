package com.cyravel.app;

import android.view.View;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Modes 0 and 1 pick a new start or end date for a range. Any other mode opens the wellness
 * manager for a profile.
 */
public final class SelectorClickListener implements View.OnClickListener {
    public final int mode;
    public final NativeStage6Activity activity;
    public final Object payload;
    public final Serializable callback;

    /**
     * The refresh must also be an x3.f_2. A value that is not one fails the cast here, at
     * construction, not on click.
     */
    public SelectorClickListener(NativeStage6Activity activity, NativeStage6Activity.ModuleDateRange range, w3.a_2 refresh, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = range;
        this.callback = (x3.f_2) refresh;
    }

    /**
     * The mode is fixed at 2, so this listener always takes the default branch with the label and
     * profile.
     */
    public SelectorClickListener(NativeStage6Activity activity, String label, JSONObject profile) {
        this.mode = 2;
        this.payload = profile;
        this.activity = activity;
        this.callback = label;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        Serializable serializable = this.callback;
        NativeStage6Activity activity = this.activity;
        Object obj = this.payload;
        switch (i) {
            case 0:
                NativeStage6Activity.ModuleDateRange range = (NativeStage6Activity.ModuleDateRange) obj;
                x3.f_2 handler = (x3.f_2) serializable;
                int i2 = NativeStage6Activity.STATIC_ROW_GAP;
                activity.showDatePicker(range.start, new NativeStage6Activity$addModuleDateSelector$4$1(range, (w3.a_2) handler));
                return;
            case 1:
                NativeStage6Activity.ModuleDateRange range2 = (NativeStage6Activity.ModuleDateRange) obj;
                x3.f_2 handler2 = (x3.f_2) serializable;
                int i3 = NativeStage6Activity.STATIC_ROW_GAP;
                activity.showDatePicker(range2.end, new NativeStage6Activity$addModuleDateSelector$5$1(range2, (w3.a_2) handler2));
                return;
            default:
                JSONObject profile = (JSONObject) obj;
                String str = (String) serializable;
                int i4 = NativeStage6Activity.STATIC_ROW_GAP;
                // optBoolean gives false when the key is missing or not a boolean, so such
                // profiles make the click do nothing.
                if (profile.optBoolean("can_manage_wellness")) {
                    // optString gives an empty string when "uuid" is absent.
                    activity.openWellnessManager(profile.optString("uuid"), str);
                    return;
                } else {
                    return;
                }
        }
    }
}
