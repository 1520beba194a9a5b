/*
 * Handles taps on a module card. Mode 0 always opens the card's detail view. Mode 1 first checks
 * the card's localAction: three fixed keys open appearance settings, the personal profile or the
 * report centre, and a module: prefix switches to another module. Any other action falls back to
 * the same detail view.
 */
package com.cyravel.app;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ModuleCardClickListener implements View.OnClickListener {
    public final int mode;
    public final NativeStage6Activity activity;
    public final NativeModuleSpec moduleSpec;
    public final NativeModuleCardSpec cardSpec;

    /**
     * Argument order selects the mode: putting the card spec first gives mode 1, the
     * action-routing variant.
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
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(moduleSpec, "$module");
                Intrinsics.checkNotNullParameter(cardSpec, "$spec");
                activity.showModuleDetail(moduleSpec, cardSpec);
                return;
            default:
                String action = cardSpec.localAction;
                if (Intrinsics.areEqual(action, "settings")) {
                    activity.showAppearanceScreen("more");
                    return;
                } else if (Intrinsics.areEqual(action, "customer-switch")) {
                    activity.openPersonalProfile();
                    return;
                } else if (Intrinsics.areEqual(action, "report-builder")) {
                    activity.showReportCenter();
                    return;
                } else if (action == null || !action.startsWith("module:")) {
                    activity.showModuleDetail(moduleSpec, cardSpec);
                    return;
                } else {
                    // startsWith already holds, so j is 0 and the text after the prefix's 7
                    // characters is the module key; for example, module:reports yields reports.
                    int j = action.indexOf("module:", 0);
                    if (j != -1) {
                        action = action.substring(j + 7, action.length());
                        Intrinsics.checkNotNullExpressionValue(action, "substring(...)");
                    }
                    activity.showModule(action);
                    return;
                }
        }
    }

    /**
     * Putting the activity first gives mode 0, which never reads localAction.
     */
    public ModuleCardClickListener(NativeStage6Activity activity, NativeModuleSpec moduleSpec, NativeModuleCardSpec cardSpec) {
        this.mode = 0;
        this.activity = activity;
        this.moduleSpec = moduleSpec;
        this.cardSpec = cardSpec;
    }
}
