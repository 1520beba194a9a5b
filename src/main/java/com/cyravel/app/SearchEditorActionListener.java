/*
 * Starts the same product search as SearchClickListener when the keyboard's search action is used
 * in the search box. Both index branches act only on action id 3 (IME_ACTION_SEARCH). Index 0
 * calls showProductsLoading, while any other index sets a loading status and queues a
 * ProductSearchRunnable on the activity's executor. The boolean result tells the text view whether
 * the action was consumed.
 */
package com.cyravel.app;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final int index;
    public final EditText searchInput;
    public final TextView statusView;
    public final NativeStage6Activity activity;
    public final LinearLayout productHost;

    public SearchEditorActionListener(EditText search, TextView status, NativeStage6Activity nativeStage6Activity, LinearLayout productHost, int index) {
        this.index = index;
        this.searchInput = search;
        this.statusView = status;
        this.activity = nativeStage6Activity;
        this.productHost = productHost;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        int action = this.index;
        boolean handled = false;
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
                // Any other action id returns false, so the text view applies its default handling
                // for that action.
                if (actionId == 3) {
                    NativeStage6Activity.showProductsLoading(activity, StringsKt.trim(searchInput.getText().toString()).toString(), productHost, statusView);
                    handled = true;
                }
                return handled;
            }
            default: {
                if (actionId == 3) {
                    // Trims the query the same way SearchClickListener does, so a tap and the
                    // keyboard action send the same text for the same input.
                    String query = StringsKt.trim(searchInput.getText().toString()).toString();
                    statusView.setText("Loading current availability…");
                    activity.executor.execute(new ProductSearchRunnable(activity, query, productHost, statusView));
                    // Returning true consumes the search action, so the text view does not also
                    // run its default handling for it.
                    handled = true;
                }
                return handled;
            }
        }
    }
}
