/*
 * Applies the outcome of a snapshot load to a screen. The value is either a
 * NativeInventorySnapshot or an outcome.FailureResult, layout is the area to fill and view is a
 * status line. Mode 0 renders the customer home and keeps the snapshot as the activity's
 * baselineSnapshot; any other mode renders business analytics. On failure, a non-null snapshot
 * leaves the layout untouched and only changes the status text, while a null one replaces the
 * layout with an error row.
 */
package com.cyravel.app;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class SnapshotUiUpdate implements Runnable {
    public final int index;
    public final Object value;
    public final NativeStage6Activity activity;
    public final LinearLayout layout;
    public final TextView view;
    /**
     * Earlier saved data, or null when there is none. It only decides how a failure is shown and
     * is never rendered here.
     */
    public final NativeInventorySnapshot snapshot;

    public SnapshotUiUpdate(Object obj, NativeStage6Activity nativeStage6Activity, LinearLayout linearLayout, TextView textView, NativeInventorySnapshot nativeInventorySnapshot, int index) {
        this.index = index;
        this.value = obj;
        this.activity = nativeStage6Activity;
        this.layout = linearLayout;
        this.view = textView;
        this.snapshot = nativeInventorySnapshot;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.index) {
            case 0: {
                Object obj = this.value;
                // Any value that is not a FailureResult is cast to a snapshot, so callers must
                // pass one of those two types or the cast throws.
                if (!(obj instanceof outcome.FailureResult)) {
                    // The assignment stores the snapshot on the activity, and the same object is
                    // passed to renderCustomerHome.
                    this.activity.renderCustomerHome(this.layout, this.activity.baselineSnapshot = (NativeInventorySnapshot) obj);
                    this.view.setText("Account updated");
                }
                // The error branch runs when exceptionOrNull yields a throwable; a null message
                // falls back to a fixed customer text.
                Throwable error = outcome.ResultErrors.exceptionOrNull(this.value);
                if (error != null) {
                    if (this.snapshot == null) {
                        this.layout.removeAllViews();
                        NativeStage6Activity nativeStage6Activity = this.activity;
                        LinearLayout linearLayout = this.layout;
                        String message = error.getMessage();
                        if (message == null) {
                            message = "Your customer information is temporarily unavailable.";
                        }
                        linearLayout.addView(nativeStage6Activity.buildInfoRow(-4972247, "Unable to refresh", message));
                    }
                    this.view.setText(this.snapshot != null ? "Showing the latest saved account information" : "Information temporarily unavailable");
                }
                break;
            }
            default: {
                Object obj = this.value;
                if (!(obj instanceof outcome.FailureResult)) {
                    // Unlike mode 0, the analytics snapshot is not stored on the activity.
                    this.activity.renderHomeAnalytics(this.layout, (NativeInventorySnapshot) obj);
                    this.view.setText("Analytics updated");
                }
                Throwable error = outcome.ResultErrors.exceptionOrNull(this.value);
                if (error != null) {
                    if (this.snapshot == null) {
                        this.layout.removeAllViews();
                        NativeStage6Activity nativeStage6Activity = this.activity;
                        LinearLayout linearLayout = this.layout;
                        String message = error.getMessage();
                        if (message == null) {
                            message = "Unable to load the Business Overview.";
                        }
                        linearLayout.addView(nativeStage6Activity.buildInfoRow(-4972247, "Analytics unavailable", message));
                    }
                    this.view.setText(this.snapshot != null ? "Showing the latest saved analytics" : "Analytics temporarily unavailable");
                }
                break;
            }
        }
    }
}
