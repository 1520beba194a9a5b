/*
 * Carries out product search steps for a marketplace list. Mode 0 builds a marketplace products
 * path and fetches it through the customer repository, and mode 1 fetches public products for the
 * query. Both turn any thrown error into a FailureResult and post the outcome to the UI thread in
 * a ProductsUiRunnable, together with the product host and status view. Mode 2 only calls
 * showProductsLoading with the same query and views.
 */
package com.cyravel.app;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import outcome.FailureResult;

public final class ProductSearchRunnable implements Runnable {
    public final int mode;
    public final NativeStage6Activity activity;
    public final String query;
    public final TextView statusView;
    public final LinearLayout productHost;

    /**
     * Constructor argument order selects the mode: host before status gives 0, status before host
     * gives 1, and query first gives 2.
     */
    public ProductSearchRunnable(NativeStage6Activity activity, String query, LinearLayout productHost, TextView statusView) {
        this.mode = 0;
        this.activity = activity;
        this.query = query;
        this.productHost = productHost;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        LinearLayout productHost = this.productHost;
        NativeStage6Activity activity = this.activity;
        TextView statusView = this.statusView;
        String query = this.query;
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(query, "$query");
                // The limit is fixed at 40. q is added only when StringsKt.isBlank(query) is false; otherwise
                // the list is requested unfiltered.
                StringBuilder sb = new StringBuilder("marketplace/products?limit=40");
                if (!StringsKt.isBlank(query)) {
                    sb.append("&q=");
                    try {
                        // URLEncoder turns spaces into + and escapes reserved characters, so the
                        // query red shoes becomes q=red+shoes.
                        sb.append(URLEncoder.encode(query, StandardCharsets.UTF_8.name()));
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always available
                        throw new IllegalStateException(e);
                    }
                }
                String path = sb.toString();
                Intrinsics.checkNotNullExpressionValue(path, "toString(...)");
                Object result;
                // Catching Throwable means any failure, including the unset-repository exception,
                // reaches the UI as a FailureResult instead of escaping this runnable.
                try {
                    NativeInventoryRepository repository = activity.repository;
                    if (repository == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    result = repository.getCustomerJson(path);
                } catch (Throwable error) {
                    result = new FailureResult(error);
                }
                // The result is passed as Object either way: it is the repository's return value
                // or the FailureResult.
                activity.runOnUiThread(new ProductsUiRunnable(productHost, result, statusView, activity));
                return;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(query, "$query");
                Object publicResult;
                try {
                    // The field must still be set even though the fetch below is a static call; if
                    // it is unset, the run ends in a FailureResult.
                    if (activity.repository == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    publicResult = NativeInventoryRepository.fetchPublicProducts(query);
                } catch (Throwable publicError) {
                    publicResult = new FailureResult(publicError);
                }
                activity.runOnUiThread(new ProductsUiRunnable(publicResult, statusView, activity, productHost));
                return;
            default:
                Intrinsics.checkNotNullParameter(query, "$query");
                Intrinsics.checkNotNullParameter(statusView, "$status");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(productHost, "$productHost");
                NativeStage6Activity.showProductsLoading(activity, query, productHost, statusView);
                return;
        }
    }

    public ProductSearchRunnable(NativeStage6Activity activity, String query, TextView statusView, LinearLayout productHost) {
        this.mode = 1;
        this.activity = activity;
        this.query = query;
        this.statusView = statusView;
        this.productHost = productHost;
    }

    public ProductSearchRunnable(String query, TextView statusView, NativeStage6Activity activity, LinearLayout productHost) {
        this.mode = 2;
        this.query = query;
        this.statusView = statusView;
        this.activity = activity;
        this.productHost = productHost;
    }
}
