/*
 * Starts a product search from a button tap, reading the search box and sending results to the
 * given product container and status view. Index 0 hands the trimmed query to
 * NativeStage6Activity.showProductsLoading. Any other index sets a loading message itself and
 * queues a ProductSearchRunnable on the activity's executor.
 */
package com.cyravel.app;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SearchClickListener implements View.OnClickListener {
    public final int index;
    public final EditText searchInput;
    public final TextView statusView;
    public final NativeStage6Activity activity;
    public final LinearLayout productHost;

    public SearchClickListener(EditText search, TextView status, NativeStage6Activity nativeStage6Activity, LinearLayout productHost, int index) {
        this.index = index;
        this.searchInput = search;
        this.statusView = status;
        this.activity = nativeStage6Activity;
        this.productHost = productHost;
    }

    @Override
    public final void onClick(View view) {
        int action = this.index;
        LinearLayout productHost = this.productHost;
        NativeStage6Activity activity = this.activity;
        TextView statusView = this.statusView;
        EditText searchInput = this.searchInput;
        switch (action) {
            case 0: {
                Intrinsics.checkNotNullParameter(searchInput, "$search");
                Intrinsics.checkNotNullParameter(statusView, "$status");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(productHost, "$productHost");
                // The query is trimmed first, so "  aspirin " searches for "aspirin", and a box
                // holding only spaces searches with an empty string.
                NativeStage6Activity.showProductsLoading(activity, StringsKt.trim(searchInput.getText().toString()).toString(), productHost, statusView);
                return;
            }
            default: {
                String query = StringsKt.trim(searchInput.getText().toString()).toString();
                statusView.setText("Loading current availability…");
                // The status text is set before queuing, so it shows while the runnable waits for
                // and runs on the executor.
                activity.executor.execute(new ProductSearchRunnable(activity, query, productHost, statusView));
                return;
            }
        }
    }
}
