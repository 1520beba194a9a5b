/*
 * Routes a tap on an account menu entry to one activity action, chosen by the integer fixed at
 * construction. Each case returns at once, so exactly one action runs per click.
 */
package com.cyravel.app;

import android.view.View;

public final class AccountMenuClickListener implements View.OnClickListener {
    public final NativeStage6Activity activity;
    public final int action;

    public AccountMenuClickListener(NativeStage6Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        NativeStage6Activity activity = this.activity;
        // Values 0 to 8 each pick a specific screen, link or task. Any other value, including a
        // negative one, falls to the default branch and opens the orders screen.
        switch (action) {
            case 0:
                activity.showAppearanceScreen("customer");
                return;
            case 1:
                activity.showBusinessOverview();
                return;
            case 2:
                activity.openUrl("https://pharmacy.example/privacy/");
                return;
            case 3:
                activity.openUrl("mailto:info@pharmacy.example");
                return;
            case 4:
                // Customer logout makes a network call, so it goes to the activity's executor as
                // StaffActionTask action 1 rather than running on the UI thread.
                activity.executor.execute(new StaffActionTask(activity, 1));
                return;
            case 5:
                activity.showMedicines(null, null);
                return;
            case 6:
                activity.showAccountPage();
                return;
            case 7:
                activity.showPharmacistSupport();
                return;
            case 8:
                activity.showShop("");
                return;
            default:
                activity.showOrders();
                return;
        }
    }
}
