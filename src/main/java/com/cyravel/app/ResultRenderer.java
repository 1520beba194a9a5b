/*
 * Renders a loaded result as cards in a LinearLayout, in one of three layouts: an order with its
 * items and receipt (kind 0), a notification list (kind 1) or a pharmacist conversation list (any
 * other kind). The result is either a FailureResult or a JSONObject response. The success branches
 * read fields with org.json defaults, so missing keys still produce cards. After the success
 * branch, ResultErrors.exceptionOrNull is checked, and an error card is added when it returns a
 * throwable. All views are built with the activity's addHeader, createCard and createSectionTitle
 * helpers.
 */
package com.cyravel.app;

import android.widget.LinearLayout;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import outcome.ResultErrors;
import outcome.FailureResult;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ResultRenderer implements Runnable {
    /**
     * Layout selector: 0 is the order, 1 is notifications, and any other value is conversations.
     */
    public final int kind;
    public final LinearLayout content;
    public final Object result;
    public final NativeStage6Activity activity;

    /**
     * Always builds the order renderer; the four-argument constructor below takes an explicit
     * kind.
     */
    public ResultRenderer(LinearLayout linearLayout, Object obj, NativeStage6Activity nativeStage6Activity) {
        this.kind = 0;
        this.content = linearLayout;
        this.result = obj;
        this.activity = nativeStage6Activity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        NativeStage6Activity nativeStage6Activity = this.activity;
        LinearLayout linearLayout = this.content;
        Object obj = this.result;
        switch (i) {
            case 0:
                {
                    NumberFormat format = nativeStage6Activity.numberFormat;
                    // Only the order layout clears the container first; the notification and
                    // conversation layouts add to whatever views are already there.
                    linearLayout.removeAllViews();
                    if (!(obj instanceof FailureResult)) {
                        // The cast assumes that a result which is not a failure is a JSONObject. A
                        // missing order object is replaced by an empty one, so the header reads
                        // "Order" with status "updated" and the total card shows zero.
                        JSONObject order = ((JSONObject) obj).optJSONObject("order");
                        if (order == null) {
                            order = new JSONObject();
                        }
                        String orderNumber = order.optString("order_number", "Order");
                        Intrinsics.checkNotNullExpressionValue(orderNumber, "optString(...)");
                        String orderStatus = order.optString("status", "updated");
                        Intrinsics.checkNotNullExpressionValue(orderStatus, "optString(...)");
                        nativeStage6Activity.addHeader(linearLayout, orderNumber,
                                NativeStage6Activity.formatStatus(orderStatus));
                        // Example: a total_amount of 1500 becomes "RWF " followed by 1500 as
                        // formatted by the activity's numberFormat.
                        linearLayout.addView(nativeStage6Activity.createCard(-13670328, "Order total",
                                "RWF " + format.format(order.optDouble("total_amount", 0.0))));
                        JSONArray items = order.optJSONArray("items");
                        if (items == null) {
                            items = new JSONArray();
                        }
                        linearLayout.addView(nativeStage6Activity.createSectionTitle("Items"));
                        int length = items.length();
                        for (int index = 0; index < length; index++) {
                            // Entries that are not objects are skipped instead of failing the
                            // whole list.
                            JSONObject item = items.optJSONObject(index);
                            if (item != null) {
                                String productName = item.optString("product_name", "Product");
                                Intrinsics.checkNotNullExpressionValue(productName, "optString(...)");
                                String quantity = NativeStage6Activity.formatQuantity(item.optDouble("quantity", 0.0));
                                String unitPrice = format.format(item.optDouble("unit_price", 0.0));
                                String itemStatus = item.optString("status", "submitted");
                                Intrinsics.checkNotNullExpressionValue(itemStatus, "optString(...)");
                                // Example: quantity 2, unit_price 500 and status "submitted" give
                                // formatQuantity(2.0), then " × RWF " and the formatted 500, then
                                // " · " and formatStatus("submitted").
                                String details = quantity + " \u00d7 RWF " + unitPrice + " \u00b7 "
                                        + NativeStage6Activity.formatStatus(itemStatus);
                                // Items with requires_prescription set get a different card color
                                // from ordinary items, and a missing flag reads as false.
                                linearLayout.addView(nativeStage6Activity.createCard(
                                        item.optBoolean("requires_prescription") ? -2585832 : -13670328,
                                        productName, details));
                            }
                        }
                        JSONObject receipt = order.optJSONObject("receipt");
                        // The receipt section appears only when the order carries a receipt
                        // object.
                        if (receipt != null) {
                            linearLayout.addView(nativeStage6Activity.createSectionTitle("Receipt"));
                            String saleNumber = receipt.optString("sale_number", "Completed sale");
                            Intrinsics.checkNotNullExpressionValue(saleNumber, "optString(...)");
                            String total = format.format(receipt.optDouble("total_amount", 0.0));
                            String paymentStatus = receipt.optString("payment_status", "recorded");
                            Intrinsics.checkNotNullExpressionValue(paymentStatus, "optString(...)");
                            linearLayout.addView(nativeStage6Activity.createCard(-13670328, saleNumber,
                                    ("RWF " + total + " \u00b7 " +
                                            NativeStage6Activity.formatStatus(paymentStatus))));
                        }
                    }
                    // Checked after the success branch for every result. When a throwable comes
                    // back, one error card is added with its message, or with the fixed fallback
                    // text if that message is null.
                    Throwable error = ResultErrors.exceptionOrNull(obj);
                    if (error != null) {
                        String message = error.getMessage();
                        linearLayout.addView(nativeStage6Activity.createCard(-4972247, "Order unavailable",
                                message == null ? "Unable to load order details." : message));
                    }
                    return;
                }
            case 1:
                {
                    if (!(obj instanceof FailureResult)) {
                        // A missing notifications key is treated as an empty list, which leads to
                        // the placeholder card.
                        JSONArray notifications = ((JSONObject) obj).optJSONArray("notifications");
                        if (notifications == null) {
                            notifications = new JSONArray();
                        }
                        if (notifications.length() != 0) {
                            int length = notifications.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject notification = notifications.optJSONObject(index);
                                if (notification != null) {
                                    String title = notification.optString("title", "Update");
                                    Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
                                    String body = notification.optString("body", "");
                                    Intrinsics.checkNotNullExpressionValue(body, "optString(...)");
                                    // Only an exact, case-sensitive priority of "high" changes the
                                    // card color; a missing priority reads as an empty string and
                                    // keeps the default color.
                                    linearLayout.addView(nativeStage6Activity.createCard(
                                            Intrinsics.areEqual(notification.optString("priority"), "high") ? -2585832
                                                    : -13670328, title, body));
                                }
                            }
                        } else {
                            // Shown only when the array has no entries at all; an array holding
                            // only entries that are not objects renders nothing.
                            linearLayout.addView(nativeStage6Activity.createCard(-13670328, "No notifications",
                                    "New order, stock and reminder updates will appear here."));
                        }
                    }
                    Throwable error = ResultErrors.exceptionOrNull(obj);
                    if (error != null) {
                        String message = error.getMessage();
                        linearLayout.addView(nativeStage6Activity.createCard(-4972247, "Notifications unavailable",
                                message == null ? "Unable to load notifications." : message));
                    }
                    return;
                }
            default:
                {
                    if (!(obj instanceof FailureResult)) {
                        // A missing conversations key falls back to an empty list and the
                        // placeholder card.
                        JSONArray conversations = ((JSONObject) obj).optJSONArray("conversations");
                        if (conversations == null) {
                            conversations = new JSONArray();
                        }
                        if (conversations.length() != 0) {
                            int length = conversations.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject conversation = conversations.optJSONObject(index);
                                if (conversation != null) {
                                    // Title order is a non-blank provider name, then the subject,
                                    // then "Pharmacy conversation". Example: provider {"name":"
                                    // "} with subject "Refill" gives "Refill", and no provider
                                    // with no subject gives the fixed default.
                                    JSONObject provider = conversation.optJSONObject("provider");
                                    String title;
                                    if (provider != null) {
                                        title = provider.optString("name");
                                        if (title != null) {
                                            if (StringsKt.isBlank(title)) {
                                                title = null;
                                            }
                                            if (title == null) {
                                                title = conversation.optString("subject", "Pharmacy conversation");
                                            }
                                        } else {
                                            title = conversation.optString("subject", "Pharmacy conversation");
                                        }
                                    } else {
                                        title = conversation.optString("subject", "Pharmacy conversation");
                                    }
                                    Intrinsics.checkNotNull(title);
                                    String conversationStatus = conversation.optString("status", "open");
                                    Intrinsics.checkNotNullExpressionValue(conversationStatus, "optString(...)");
                                    // The body is the formatted status, defaulting to "open", then
                                    // " · ", then the last message preview or "Open conversation".
                                    linearLayout.addView(nativeStage6Activity.createCard(-11374437, title,
                                            (NativeStage6Activity.formatStatus(conversationStatus) +
                                                    " \u00b7 " +
                                                    conversation.optString("last_message_preview", "Open conversation"))));
                                }
                            }
                        } else {
                            linearLayout.addView(nativeStage6Activity.createCard(-13670328, "No conversations yet",
                                    "Choose a participating pharmacy from Shop when you need professional pharmacy support."));
                        }
                    }
                    // Same error handling as the other two layouts, with chat-specific text.
                    Throwable error = ResultErrors.exceptionOrNull(obj);
                    if (error != null) {
                        String message = error.getMessage();
                        linearLayout.addView(nativeStage6Activity.createCard(-4972247, "Chat unavailable",
                                message == null ? "Unable to load pharmacist conversations." : message));
                    }
                    return;
                }
        }
    }

    /**
     * General constructor; kind selects the layout as described on the kind field.
     */
    public ResultRenderer(Object obj, LinearLayout linearLayout, NativeStage6Activity nativeStage6Activity, int kind) {
        this.kind = kind;
        this.result = obj;
        this.content = linearLayout;
        this.activity = nativeStage6Activity;
    }
}
