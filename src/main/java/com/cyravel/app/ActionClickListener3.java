package com.cyravel.app;

import android.view.View;

/**
 * One listener class shared by several buttons. The action code given at construction picks the
 * target.
 */
public final class ActionClickListener3 implements View.OnClickListener {
    public final NativeStage6Activity activity;
    public final int action;

    public ActionClickListener3(NativeStage6Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        NativeStage6Activity activity = this.activity;
        // Codes 0 to 8 each map to one screen or action. Any other value, negative ones included,
        // falls to the default and shows orders.
        switch (action) {
            case 0:
                int i = NativeStage6Activity.STATIC_ROW_GAP;
                activity.showAppearanceScreen("customer");
                return;
            case 1:
                int i2 = NativeStage6Activity.STATIC_ROW_GAP;
                activity.showBusinessOverview();
                return;
            case 2:
                int i3 = NativeStage6Activity.STATIC_ROW_GAP;
                activity.openUrl("https://pharmacy.example/privacy/");
                return;
            case 3:
                int i4 = NativeStage6Activity.STATIC_ROW_GAP;
                activity.openUrl("mailto:info@pharmacy.example");
                return;
            case 4:
                int i5 = NativeStage6Activity.STATIC_ROW_GAP;
                // This is handed to the executor because StaffActionTask action 1 makes a network
                // logout request before it touches the UI.
                activity.executor.execute(new StaffActionTask(activity, 1));
                return;
            case 5:
                int i6 = NativeStage6Activity.STATIC_ROW_GAP;
                activity.showMedicines(null, null);
                return;
            case 6:
                int i7 = NativeStage6Activity.STATIC_ROW_GAP;
                activity.showAccountPage();
                return;
            case 7:
                int i8 = NativeStage6Activity.STATIC_ROW_GAP;
                activity.showPharmacistSupport();
                return;
            case 8:
                int i9 = NativeStage6Activity.STATIC_ROW_GAP;
                activity.showShop("");
                return;
            default:
                int i10 = NativeStage6Activity.STATIC_ROW_GAP;
                activity.showOrders();
                return;
        }
    }
}
