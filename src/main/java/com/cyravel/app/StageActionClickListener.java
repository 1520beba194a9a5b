/*
 * Routes a tapped action to a screen of the activity, passing along the stored value and return
 * target. Several ids share a destination: 0 and 5 open programs, 1, 2 and 4 open health, 3 and 8
 * open the add-wellness-record form, and any unlisted id opens medicines. Ids 6 and 7 instead save
 * an appearance preference and then redraw the appearance screen.
 */
package com.cyravel.app;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class StageActionClickListener implements View.OnClickListener {
    public final NativeStage6Activity activity;
    public final String value;
    /**
     * Passed through unchanged to every destination; for ids 6 and 7 it goes to the appearance
     * screen.
     */
    public final String returnTo;
    public final int actionId;

    public StageActionClickListener(NativeStage6Activity activity, String value, String returnTo, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        this.value = value;
        this.returnTo = returnTo;
    }

    @Override
    public final void onClick(View view) {
        int i = this.actionId;
        String returnTo = this.returnTo;
        String value = this.value;
        NativeStage6Activity activity = this.activity;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showPrograms(value, returnTo);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showHealth(value, returnTo);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showHealth(value, returnTo);
                return;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showAddWellnessRecord(value, returnTo);
                return;
            case 4:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showHealth(value, returnTo);
                return;
            case 5:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showPrograms(value, returnTo);
                return;
            case 6:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(value, "$value");
                Intrinsics.checkNotNullParameter(returnTo, "$returnTo");
                NativeAppearancePreferences themePrefs = activity.appearancePreferences;
                if (themePrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appearance");
                    throw null;
                }
                // Only light and dark are stored as given; any other value, such as system, is
                // saved as auto.
                themePrefs.prefs.edit().putString("theme_mode", value.equals("light") ? "light" : value.equals("dark") ? "dark" : "auto").apply();
                // The system bars are restyled before the screen is redrawn, so they follow the
                // newly saved theme.
                activity.applySystemBarStyle();
                activity.showAppearanceScreen(returnTo);
                return;
            case 7:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(value, "$value");
                Intrinsics.checkNotNullParameter(returnTo, "$returnTo");
                NativeAppearancePreferences fontPrefs = activity.appearancePreferences;
                if (fontPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appearance");
                    throw null;
                }
                int hashCode = value.hashCode();
                // Only values equal to smaller, large or extra_large are stored unchanged; any
                // other value, such as medium, is stored as system.
                fontPrefs.prefs.edit().putString("font_size", (hashCode == -2097775628 ? !value.equals("smaller") : hashCode == 102742843 ? !value.equals("large") : hashCode == 1701340748 ? !value.equals("extra_large") : true) ? "system" : value).apply();
                // A font change redraws only the appearance screen and leaves the system bars as
                // they are.
                activity.showAppearanceScreen(returnTo);
                return;
            case 8:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showAddWellnessRecord(value, returnTo);
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showMedicines(value, returnTo);
                return;
        }
    }
}
