package com.cyravel.app;

import android.view.View;

/**
 * The two constructors take the same types in different orders. The order alone picks the mode, so
 * swapping arguments changes the behaviour.
 */
public final class ModuleCardClickListener implements View.OnClickListener {
    public final int mode;
    public final NativeStage6Activity activity;
    public final NativeModuleSpec moduleSpec;
    public final NativeModuleCardSpec cardSpec;

    /**
     * Mode 1 routes by the card's localAction.
     */
    public ModuleCardClickListener(NativeModuleCardSpec cardSpec, NativeStage6Activity activity, NativeModuleSpec moduleSpec) {
        this.mode = 1;
        this.cardSpec = cardSpec;
        this.activity = activity;
        this.moduleSpec = moduleSpec;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        NativeModuleSpec moduleSpec = this.moduleSpec;
        NativeStage6Activity activity = this.activity;
        NativeModuleCardSpec cardSpec = this.cardSpec;
        // Mode 0 always opens the detail. Mode 1 checks the three fixed actions first, then the
        // "module:" form, and otherwise falls back to the detail.
        switch (mode) {
            case 0:
                int i = NativeStage6Activity.STATIC_ROW_GAP;
                x3.e.e("this$0", activity);
                x3.e.e("$module", moduleSpec);
                x3.e.e("$spec", cardSpec);
                activity.showModuleDetail(moduleSpec, cardSpec);
                return;
            default:
                int i2 = NativeStage6Activity.STATIC_ROW_GAP;
                String action = cardSpec.localAction;
                if (x3.e.a(action, "settings")) {
                    activity.showAppearanceScreen("more");
                    return;
                } else if (x3.e.a(action, "customer-switch")) {
                    activity.showLoadingScreen();
                    return;
                } else if (x3.e.a(action, "report-builder")) {
                    activity.showReportCenter();
                    return;
                } else if (action == null || !E3.m_2.f(action, "module:")) {
                    activity.showModuleDetail(moduleSpec, cardSpec);
                    return;
                } else {
                    int j = E3.e.j(action, "module:", 0, 6);
                    if (j != -1) {
                        // Seven is the length of "module:". With j at 0, "module:labs" yields
                        // "labs". When j is -1 the action goes to showModule unchanged.
                        action = action.substring(j + 7, action.length());
                        x3.e.d("substring(...)", action);
                    }
                    activity.showModule(action);
                    return;
                }
        }
    }

    /**
     * Mode 0 opens the module detail directly.
     */
    public ModuleCardClickListener(NativeStage6Activity activity, NativeModuleSpec moduleSpec, NativeModuleCardSpec cardSpec) {
        this.mode = 0;
        this.activity = activity;
        this.moduleSpec = moduleSpec;
        this.cardSpec = cardSpec;
    }
}
