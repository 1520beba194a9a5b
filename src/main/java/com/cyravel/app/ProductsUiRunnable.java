/*
 * Renders a product lookup result into a container owned by the host activity and writes a summary
 * into a status view. The constructor chosen sets the mode: mode 0 lays products out as a
 * two-column grid of fixed-height catalogue cards, and mode 1 lists offer cards with pharmacy,
 * price and quantity. In both modes a non-failure result is read as a JSONObject whose "products"
 * array drives the cards. A failure result skips rendering and puts the error message into the
 * status view. Every card is built through the host's view helpers (createTextView, dp, colour
 * getters), so styling follows the activity.
 */
package com.cyravel.app;

import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import outcome.ResultErrors;
import outcome.FailureResult;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ProductsUiRunnable implements Runnable {
    /**
     * Fixed by the constructor: 0 selects the catalogue grid branch of run, and any other value
     * selects the offer list branch.
     */
    public final int mode;
    public final LinearLayout container;
    /**
     * Either a FailureResult or a JSONObject; run casts to JSONObject only after ruling out
     * FailureResult.
     */
    public final Object data;
    public final TextView statusText;
    public final NativeStage6Activity host;

    /**
     * Container-first argument order selects mode 1, the offer list.
     */
    public ProductsUiRunnable(LinearLayout linearLayout, Object obj, TextView textView, NativeStage6Activity nativeStage6Activity) {
        this.mode = 1;
        this.container = linearLayout;
        this.data = obj;
        this.statusText = textView;
        this.host = nativeStage6Activity;
    }

    /**
     * Data-first argument order selects mode 0, the catalogue grid; the arguments are the same,
     * only their order differs.
     */
    public ProductsUiRunnable(Object obj, TextView textView, NativeStage6Activity nativeStage6Activity, LinearLayout linearLayout) {
        this.mode = 0;
        this.data = obj;
        this.statusText = textView;
        this.host = nativeStage6Activity;
        this.container = linearLayout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int currentMode = this.mode;
        NativeStage6Activity this$0 = this.host;
        TextView statusText = this.statusText;
        Object obj = this.data;
        ViewGroup container = this.container;
        switch (currentMode) {
            case 0:
                // The host supplies every view factory and colour used below, so a null host fails
                // here before any view is touched.
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // A failure result skips all rendering and drops through to the error handling
                // after the if block.
                if (!(obj instanceof FailureResult)) {
                    JSONObject jSONObject = (JSONObject) obj;
                    JSONArray optJSONArray = jSONObject.optJSONArray("products");
                    // A missing or non-array "products" value is treated as empty, which leads to
                    // the "No matching products" row.
                    if (optJSONArray == null) {
                        optJSONArray = new JSONArray();
                    }
                    // The count comes from the raw array length, so entries that are not objects
                    // are counted even though the loop below skips them.
                    statusText.setText(optJSONArray.length() + " products shown");
                    // Clearing first means running again replaces earlier cards instead of
                    // appending to them.
                    container.removeAllViews();
                    if (optJSONArray.length() == 0) {
                        container.addView(this$0.buildInfoRow(-13670328, "No matching products", "Try a different medicine, brand or generic name."));
                    } else {
                        GridLayout gridLayout = new GridLayout(this$0);
                        gridLayout.setColumnCount(2);
                        gridLayout.setAlignmentMode(0);
                        gridLayout.setUseDefaultMargins(false);
                        // The grid fills the container's width and wraps its height, giving the
                        // two columns a width to divide.
                        container.addView(gridLayout, new LinearLayout.LayoutParams(-1, -2));
                        int length = optJSONArray.length();
                        for (int index = 0; index < length; index++) {
                            JSONObject optJSONObject = optJSONArray.optJSONObject(index);
                            // optJSONObject yields null for entries that are not objects, and
                            // those entries get no card.
                            if (optJSONObject != null) {
                                LinearLayout linearLayout = new LinearLayout(this$0);
                                linearLayout.setOrientation(1);
                                linearLayout.setGravity(48);
                                linearLayout.setPadding(this$0.dp(10), this$0.dp(10), this$0.dp(10), this$0.dp(9));
                                linearLayout.setBackground(this$0.createRoundedBackground(this$0.cardFillColor(), 14.0f, this$0.cardStrokeColor()));
                                linearLayout.setElevation(this$0.dp(1));
                                // Controlled takes precedence over prescription. For example,
                                // is_controlled true and requires_prescription true gives
                                // "CONTROLLED", and both false gives "GENERAL".
                                String upperCase = (optJSONObject.optBoolean("is_controlled") ? "Controlled" : optJSONObject.optBoolean("requires_prescription") ? "Prescription" : "General").toUpperCase(Locale.ROOT);
                                Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                                // The highlight colour applies when either flag is set, so
                                // controlled and prescription tags share one colour, and general
                                // items get the other.
                                linearLayout.addView(this$0.createTextView(upperCase, 7.3f, optJSONObject.optBoolean("requires_prescription") || optJSONObject.optBoolean("is_controlled") ? -4972247 : -13670328, 1));
                                String optString = optJSONObject.optString("name", "Product");
                                Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                                TextView createTextView = this$0.createTextView(optString, 10.5f, this$0.getThemeColor(), 1);
                                createTextView.setPadding(0, this$0.dp(6), 0, 0);
                                createTextView.setMaxLines(2);
                                linearLayout.addView(createTextView);
                                String optString2 = optJSONObject.optString("generic_name");
                                Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
                                // The generic name is trimmed and dropped when it is blank or
                                // reads "null" in any letter case, so such products show no
                                // generic line.
                                String genericName = StringsKt.trim(optString2).toString();
                                if (StringsKt.isBlank(genericName) || genericName.equalsIgnoreCase("null")) {
                                    genericName = null;
                                }
                                if (genericName != null) {
                                    TextView createTextView2 = this$0.createTextView(genericName, 8.5f, this$0.getMutedTextColor(), 0);
                                    createTextView2.setPadding(0, this$0.dp(3), 0, 0);
                                    createTextView2.setMaxLines(2);
                                    linearLayout.addView(createTextView2);
                                }
                                // Four optional attributes are collected in a fixed order, and
                                // that order decides which three survive the take(3) below.
                                List parts = CollectionsKt.listOf(new String[]{optJSONObject.optString("strength"), optJSONObject.optString("dosage_form"), optJSONObject.optString("selling_unit"), optJSONObject.optString("catalog_subcategory")});
                                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                                Iterator it = ((Iterable) parts).iterator();
                                while (it.hasNext()) {
                                    String value = (String) it.next();
                                    Intrinsics.checkNotNull(value);
                                    // Each attribute is trimmed before filtering, so
                                    // whitespace-only values count as blank.
                                    arrayList.add(StringsKt.trim(value).toString());
                                }
                                ArrayList arrayList2 = new ArrayList();
                                Iterator it2 = arrayList.iterator();
                                while (it2.hasNext()) {
                                    Object next = it2.next();
                                    String entry = (String) next;
                                    // Blank values and the literal word null in any case are
                                    // removed before joining.
                                    if (!StringsKt.isBlank(entry) && !entry.equalsIgnoreCase("null")) {
                                        arrayList2.add(next);
                                    }
                                }
                                List partList = CollectionsKt.toList(arrayList2);
                                if (!((Collection) partList).isEmpty()) {
                                    // At most the first three remaining parts are joined with " ·
                                    // ". For example, strength "500 mg", form "tablet", unit blank
                                    // and subcategory "Analgesic" gives "500 mg · tablet ·
                                    // Analgesic". The limit of -1 means joinToString never
                                    // truncates, so its "..." marker is not used.
                                    TextView createTextView3 = this$0.createTextView(CollectionsKt.joinToString(CollectionsKt.take(partList, 3), " · ", "", "", -1, "...", null), 7.8f, this$0.getMutedTextColor(), 0);
                                    createTextView3.setPadding(0, this$0.dp(5), 0, 0);
                                    createTextView3.setMaxLines(3);
                                    linearLayout.addView(createTextView3);
                                }
                                // These two footer lines are identical on every catalogue card and
                                // do not depend on the product data.
                                TextView createTextView4 = this$0.createTextView("Available in the Ubuzima+ network", 7.6f, -13670328, 1);
                                createTextView4.setPadding(0, this$0.dp(7), 0, 0);
                                linearLayout.addView(createTextView4);
                                TextView createTextView5 = this$0.createTextView("Sign in for pharmacy, price and location", 7.2f, this$0.getMutedTextColor(), 0);
                                createTextView5.setPadding(0, this$0.dp(3), 0, 0);
                                createTextView5.setMaxLines(2);
                                linearLayout.addView(createTextView5);
                                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                                // Zero width combined with a column spec of weight 1.0 and an
                                // undefined start makes the two columns share the grid width
                                // equally, with cells placed in order.
                                layoutParams.width = 0;
                                // Every card has the same fixed height, which is why the name,
                                // generic and detail lines above are capped with setMaxLines.
                                layoutParams.height = this$0.dp(178);
                                layoutParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0f);
                                layoutParams.setMargins(this$0.dp(4), this$0.dp(4), this$0.dp(4), this$0.dp(4));
                                gridLayout.addView(linearLayout, layoutParams);
                            }
                        }
                    }
                }
                // A failure's message, or a fallback text when the message is null, replaces the
                // status text. The colour change marks it as an error.
                Throwable error = ResultErrors.exceptionOrNull(obj);
                if (error != null) {
                    String message = error.getMessage();
                    statusText.setText(message != null ? message : "Unable to load products.");
                    statusText.setTextColor(-4972247);
                    return;
                }
                return;
            // Any mode other than 0 renders offers. The constructors only ever set 0 or 1.
            default:
                container.removeAllViews();
                if (!(obj instanceof FailureResult)) {
                    JSONObject jSONObject2 = (JSONObject) obj;
                    JSONArray optJSONArray2 = jSONObject2.optJSONArray("products");
                    if (optJSONArray2 == null) {
                        optJSONArray2 = new JSONArray();
                    }
                    // The status shows the raw array length, for example "4 current offers",
                    // including entries later skipped as non-objects.
                    statusText.setText(optJSONArray2.length() + " current offers");
                    container.removeAllViews();
                    if (optJSONArray2.length() == 0) {
                        container.addView(this$0.buildInfoRow(-2585832, "No current match", "Try a different product name or generic name. Availability reflects participating pharmacies only."));
                    } else {
                        int length2 = optJSONArray2.length();
                        for (int index2 = 0; index2 < length2; index2++) {
                            JSONObject optJSONObject2 = optJSONArray2.optJSONObject(index2);
                            if (optJSONObject2 != null) {
                                // Controlled takes precedence over prescription, so an item with
                                // both flags gets the self-service notice rather than the
                                // pharmacist-review one.
                                String notice = optJSONObject2.optBoolean("is_controlled") ? "Controlled · self-service ordering unavailable" : optJSONObject2.optBoolean("requires_prescription") ? "Prescription · pharmacist review required" : "Non-prescription listing";
                                // A missing or JSON-null selling_price shows "Price not listed".
                                // Otherwise the value is formatted with the host's numberFormat,
                                // and 0.0 is the fallback when the value is not numeric.
                                String priceText = (!optJSONObject2.has("selling_price") || optJSONObject2.isNull("selling_price")) ? "Price not listed" : "RWF " + this$0.numberFormat.format(optJSONObject2.optDouble("selling_price", 0.0d));
                                ViewGroup createCard = this$0.createCard(this$0.cardFillColor(), this$0.cardStrokeColor());
                                String optString3 = optJSONObject2.optString("name", "Product");
                                Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
                                createCard.addView(this$0.createTextView(optString3, 11.5f, this$0.getThemeColor(), 1));
                                TextView createTextView6 = this$0.createTextView(optJSONObject2.optString("pharmacy_name", "Participating pharmacy") + " · " + optJSONObject2.optString("branch_name", "Branch"), 8.7f, this$0.getMutedTextColor(), 0);
                                createTextView6.setPadding(0, this$0.dp(4), 0, 0);
                                createCard.addView(createTextView6);
                                // Quantity defaults to 0.0 when absent and goes through the host's
                                // formatNumber, for example "Price not listed · 3 available".
                                TextView createTextView7 = this$0.createTextView(priceText + " · " + NativeStage6Activity.formatNumber(optJSONObject2.optDouble("available_quantity", 0.0d)) + " available", 10.0f, -13670328, 1);
                                createTextView7.setPadding(0, this$0.dp(6), 0, 0);
                                createCard.addView(createTextView7);
                                String noticeText = notice;
                                // The notice uses the alert colour when either flag is set and the
                                // muted colour for non-prescription listings.
                                TextView createTextView8 = this$0.createTextView(noticeText, 8.0f, optJSONObject2.optBoolean("requires_prescription") || optJSONObject2.optBoolean("is_controlled") ? -2585832 : this$0.getMutedTextColor(), 1);
                                createTextView8.setPadding(0, this$0.dp(5), 0, 0);
                                createCard.addView(createTextView8);
                                String optString4 = optJSONObject2.optString("branch_address");
                                Intrinsics.checkNotNull(optString4);
                                // Here only a blank value or the exact lowercase word null is
                                // dropped, unlike the case-insensitive check on generic names.
                                if (StringsKt.isBlank(optString4) || optString4.equals("null")) {
                                    optString4 = null;
                                }
                                if (optString4 != null) {
                                    TextView createTextView9 = this$0.createTextView(optString4, 8.0f, this$0.getMutedTextColor(), 0);
                                    createTextView9.setPadding(0, this$0.dp(4), 0, 0);
                                    createCard.addView(createTextView9);
                                }
                                // Offer cards go straight into the container one after another,
                                // with no grid in between.
                                container.addView(createCard);
                            }
                        }
                    }
                }
                // Same error handling as in mode 0, using the same fallback text and colour.
                Throwable error2 = ResultErrors.exceptionOrNull(obj);
                if (error2 != null) {
                    String message2 = error2.getMessage();
                    statusText.setText(message2 != null ? message2 : "Unable to load products.");
                    statusText.setTextColor(-4972247);
                    return;
                }
                return;
        }
    }
}
