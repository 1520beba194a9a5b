package com.cyravel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import outcome.FailureResult;
import outcome.ResultErrors;

/**
 * Performs one of thirteen steps chosen by kind, with its inputs held in four untyped slots whose
 * meaning changes from kind to kind. Kinds 0, 5 and 9 make repository calls, wrap any throw in a
 * FailureResult and post a new task to the UI thread: 0 feeds kind 1, 5 feeds kind 8, and 9 feeds
 * SnapshotUiUpdate. The remaining kinds render a result into a layout, show a toast or dialog,
 * push data into a WebView, switch screens, or prompt for biometrics and release a latch. Results
 * are split by instanceof FailureResult and ResultErrors.exceptionOrNull.
 */
public final class UiUpdateTask implements Runnable
{
    // Selects which of the background or UI steps below this task performs.
    public final int kind;
    /**
     * The target layout for kinds 0, 1, 4, 7, 9, 10 and 11. Otherwise it is the message for kind
     * 2, the latch for kind 3, the title for kinds 5 and 8, the optional callback for kind 6, and
     * null for kind 12.
     */
    public final Object firstArg;
    /**
     * For the UI kinds this is the result of the background step: either a success value or a
     * FailureResult built from the caught Throwable.
     */
    public final Object secondArg;
    /**
     * The activity for every kind except kind 3, where it is the AtomicReference that receives the
     * biometric prompt result. For kind 2 it is a MainActivity.
     */
    public final Object thirdArg;
    /**
     * Extra input that depends on the kind. It holds the card spec for 0, 1 and 6, the JSON
     * entries for 2, the prompt reason for 3, the check-in scope for 5 and 8, the metric name for
     * 7, and the snapshot for 9. For 4, 10 and 11 it holds what was shown before, and whether that
     * is null decides if a failure replaces the layout.
     */
    public final Object fourthArg;

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 0: {
                    NativeStage6Activity activity = (NativeStage6Activity) thirdArg;
                    ArrayList ranges = (ArrayList) secondArg;
                    NativeModuleCardSpec spec = (NativeModuleCardSpec) fourthArg;
                    LinearLayout layout = (LinearLayout) firstArg;
                    Object result;
                    try {
                        // Reports are fetched one period at a time. If any fetch throws, or any
                        // period has no URL, the whole comparison becomes a single FailureResult and no
                        // partial table is shown.
                        ArrayList reports = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ranges, 10));
                        // result points at the growing list, so it is the success value once the
                        // loop ends. The catch replaces it with a FailureResult.
                        result = reports;
                        int size = ranges.size();
                        int index = 0;
                        while (index < size) {
                            Object item = ranges.get(index);
                            index++;
                            // Each Pair holds the period label first and its ModuleDateRange
                            // second. The label is carried unchanged into the result pair next to
                            // the fetched report.
                            Pair labeledRange = (Pair) item;
                            String source = activity.buildReportUrl(spec,
                                    (NativeStage6Activity.ModuleDateRange) labeledRange.getSecond());
                            if (source == null) {
                                throw new IllegalStateException("Comparison source unavailable.");
                            }
                            Object label = labeledRange.getFirst();
                            NativeInventoryRepository repository = activity.repository;
                            JSONObject report = repository.getStaffWorkspace(source);
                            reports.add(new Pair<>(label, report));
                        }
                    } catch (Throwable e) {
                        result = new FailureResult(e);
                    }
                    // Hands the list or the FailureResult to kind 1 on the UI thread, passing
                    // along the same layout and spec.
                    activity.runOnUiThread(new UiUpdateTask(layout, result, activity, spec, 1));
                    return;
                }
                case 1: {
                    ViewGroup group = (LinearLayout) firstArg;
                    Serializable result = (Serializable) secondArg;
                    NativeStage6Activity activity = (NativeStage6Activity) thirdArg;
                    NativeModuleCardSpec spec = (NativeModuleCardSpec) fourthArg;
                    // Clearing first means a repeated load replaces the previous table or error
                    // row instead of stacking beneath it.
                    group.removeAllViews();
                    Throwable error = ResultErrors.exceptionOrNull(result);
                    if (error != null) {
                        String message = error.getMessage();
                        // The error row uses the exception's message when it has one, or a fixed
                        // fallback otherwise. The success branch below is then skipped, so this
                        // row is the only content.
                        group.addView(activity.buildInfoRow(-2585832, "MTD comparison unavailable",
                                message == null ? "Unable to load monthly comparison." : message));
                    }
                    if (!(result instanceof FailureResult)) {
                        Iterable reports = (Iterable) (List) result;
                        ArrayList metricsByPeriod = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(reports, 10));
                        // Builds one metric map per report in period order, so value column i of
                        // the grid always belongs to report i.
                        for (Pair report : (Iterable<Pair>) reports) {
                            JSONObject payload = (JSONObject) report.getSecond();
                            Map metrics = new LinkedHashMap<>();
                            String key = spec.key;
                            collect: {
                                // Receivables, changes-equity, balance-sheet and cash-flow fill
                                // the map and leave the labelled block. Income, expenses and
                                // profit-loss break only out of the switch and fall into the
                                // shared code below. Any other key leaves the block with an empty
                                // map.
                                switch (key) {
                                    case "receivables": {
                                        JSONObject data = payload.optJSONObject("data");
                                        JSONArray summary;
                                        if (data != null) {
                                            summary = data.optJSONArray("summary");
                                        } else {
                                            summary = null;
                                        }
                                        metrics.put("Original receivables",
                                                NativeStage6Activity.findNumericValue(summary, "original"));
                                        metrics.put("Collected", NativeStage6Activity.findNumericValue(summary, "collected"));
                                        metrics.put("Outstanding", NativeStage6Activity.findNumericValue(summary, "outstanding"));
                                        break collect;
                                    }
                                    case "expenses":
                                        break;
                                    case "changes-equity": {
                                        JSONObject summary = payload.optJSONObject("summary");
                                        if (summary == null) {
                                            summary = new JSONObject();
                                        }
                                        // The 0.0 default means a missing field is shown as zero
                                        // rather than left out.
                                        metrics.put("Opening equity", summary.optDouble("opening_equity", 0.0));
                                        metrics.put("Profit / (loss)", summary.optDouble("profit_or_loss", 0.0));
                                        metrics.put("Closing equity", summary.optDouble("closing_equity", 0.0));
                                        break collect;
                                    }
                                    case "balance-sheet": {
                                        JSONObject data = payload.optJSONObject("data");
                                        JSONObject summary;
                                        if (data != null) {
                                            summary = data.optJSONObject("summary");
                                        } else {
                                            summary = null;
                                        }
                                        if (summary == null) {
                                            summary = new JSONObject();
                                        }
                                        metrics.put("Inventory Asset", summary.optDouble("inventory_asset", 0.0));
                                        metrics.put("Total assets", summary.optDouble("total_assets", 0.0));
                                        metrics.put("Total liabilities",
                                                summary.optDouble("total_liabilities", 0.0));
                                        metrics.put("Total equity", summary.optDouble("total_equity", 0.0));
                                        break collect;
                                    }
                                    case "income":
                                        break;
                                    case "profit-loss":
                                        break;
                                    case "cash-flow": {
                                        JSONObject data = payload.optJSONObject("data");
                                        JSONArray summary;
                                        if (data != null) {
                                            summary = data.optJSONArray("summary");
                                        } else {
                                            summary = null;
                                        }
                                        metrics.put("Operating cash flow",
                                                NativeStage6Activity.findNumericValue(summary, "operating_activities"));
                                        metrics.put("Net cash change",
                                                NativeStage6Activity.findNumericValue(summary, "net_cash_change"));
                                        metrics.put("Closing cash",
                                                NativeStage6Activity.findNumericValue(summary, "closing_balance"));
                                        break collect;
                                    }
                                    default:
                                        break collect;
                                }
                                // Shared handling for the income, expenses and profit-loss reports.
                                JSONObject data = payload.optJSONObject("data");
                                if (data == null) {
                                    data = new JSONObject();
                                }
                                JSONArray summary = data.optJSONArray("summary");
                                // The three shared keys differ only in which groups they skip.
                                // Income yields 2 metrics (sales and revenue), expenses yields 3
                                // (the cost lines), and profit-loss yields all 5 plus gross profit
                                // and net income, for 7.
                                if (!key.equals("expenses")) {
                                    metrics.put("Sales", NativeStage6Activity.findNumericValue(summary, "sales"));
                                    metrics.put("Revenue", NativeStage6Activity.findNumericValue(summary, "income"));
                                }
                                if (!key.equals("income")) {
                                    metrics.put("Cost of sales", NativeStage6Activity.findNumericValue(summary, "cost_of_sales"));
                                    metrics.put("Operating expenses",
                                            NativeStage6Activity.findNumericValue(summary, "operating_expenses"));
                                    metrics.put("Total expenses", NativeStage6Activity.findNumericValue(summary, "expenses"));
                                }
                                if (key.equals("profit-loss")) {
                                    metrics.put("Gross profit", NativeStage6Activity.findNumericValue(summary, "gross_profit"));
                                    metrics.put("Profit / (loss)", NativeStage6Activity.findNumericValue(summary, "net_income"));
                                }
                            }
                            // The copy is a LinkedHashMap, so insertion order is kept, and that
                            // order sets the grid's row order.
                            metricsByPeriod.add(new LinkedHashMap(metrics));
                        }
                        // Collects the metric names of all periods. distinct keeps the first-seen
                        // order: if period one has Sales and Revenue and period two has only
                        // Sales, the rows are Sales, then Revenue.
                        ArrayList allKeys = new ArrayList<>();
                        int size = metricsByPeriod.size();
                        int index = 0;
                        while (index < size) {
                            Object periodMetrics = metricsByPeriod.get(index);
                            index++;
                            Set keys = ((LinkedHashMap) periodMetrics).keySet();
                            CollectionsKt.addAll(allKeys, keys);
                        }
                        List metricNames = CollectionsKt.distinct(allKeys);
                        group.addView(activity.createSectionTitle("MTD comparison"));
                        Calendar calendar = Calendar.getInstance();
                        // The day in the caption comes from the end of the finance date range.
                        // calendar.get(5) is DAY_OF_MONTH, so a range ending on the 15th reads
                        // "through day 15".
                        calendar.setTime(activity.getDateRange("finance").end);
                        // Period labels are joined with " | ". The limit of -1 means no
                        // truncation, so the "..." marker is never added.
                        TextView caption = activity.createTextView("Month-to-date through day " + calendar.get(5) + " \u00b7 "
                                + CollectionsKt.joinToString(reports, " | ", "", "", -1, "...",
                                FinanceMtdComparisonLabel.INSTANCE), 8.0F,
                                activity.getMutedTextColor(), 0);
                        caption.setPadding(activity.dp(8), 0, activity.dp(8), activity.dp(7));
                        group.addView(caption);
                        // The name list is empty when the spec key matched no case above, or when
                        // there were no periods at all.
                        if (metricNames.isEmpty()) {
                            group.addView(activity.buildInfoRow(-2585832, "No comparison metrics",
                                    "This Finance workspace does not expose comparable period metrics."));
                        } else {
                            GridLayout grid = new GridLayout(activity);
                            // Cells fill the grid row by row in four columns, so the header and
                            // each metric row line up as one name cell plus three period cells.
                            // Any other number of periods shifts cells across rows.
                            grid.setColumnCount(4);
                            // 0 is GridLayout.ALIGN_BOUNDS, which aligns the cell edges rather
                            // than the text margins.
                            grid.setAlignmentMode(0);
                            grid.setUseDefaultMargins(false);
                            NativeStage6Activity.addGridCell(activity, grid, "Metric", 1.35F, 32);
                            for (Pair report : (Iterable<Pair>) reports) {
                                NativeStage6Activity.addGridCell(activity, grid, (String) report.getFirst(), 1.0F, 64);
                            }
                            for (String metricName : (List<String>) metricNames) {
                                NativeStage6Activity.addGridCell(activity, grid, metricName, 1.35F, 160);
                                int periodCount = metricsByPeriod.size();
                                int periodIndex = 0;
                                while (periodIndex < periodCount) {
                                    Object periodMetrics = metricsByPeriod.get(periodIndex);
                                    periodIndex++;
                                    // A period without this metric shows a formatted 0.0, so every
                                    // row still gets one cell per period.
                                    Number value = (Double) ((LinkedHashMap) periodMetrics).get(metricName);
                                    if (value == null) {
                                        value = 0.0;
                                    }
                                    NativeStage6Activity.addGridCell(activity, grid,
                                            NativeStage6Activity.formatCompactRwf(value.doubleValue()), 1.0F, 240);
                                }
                            }
                            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                            group.addView(grid, new LinearLayout.LayoutParams(-1, -2));
                        }
                    }
                    return;
                }
                case 2: {
                    Activity activity = (MainActivity) thirdArg;
                    String status = (String) secondArg;
                    JSONArray entries = (JSONArray) fourthArg;
                    String message = (String) firstArg;
                    // The WebView is looked up in the decor view on every call. When none is
                    // found, the sync result is dropped without notice.
                    View decorView = activity.getWindow().getDecorView();
                    WebView webView = MainActivity.findWebView(decorView);
                    if (webView != null) {
                        // A JSONObject's string form is valid JavaScript object syntax, so it is
                        // spliced directly into the event's detail with status, entries and
                        // message. The null callback discards the script's return value.
                        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('ubz:native-health-sync-result',{detail:"
                                + new JSONObject().put("status", status).put("entries", entries).put("message", message)
                                + "}));", null);
                    }
                    return;
                }
                case 3: {
                    AtomicReference started = (AtomicReference) thirdArg;
                    MainActivity activity = (MainActivity) secondArg;
                    String reason = (String) fourthArg;
                    CountDownLatch latch = (CountDownLatch) firstArg;
                    try {
                        // promptBiometric is called with false as its second argument. Its return
                        // value is stored for whichever thread awaits the latch.
                        started.set(activity.promptBiometric(reason, false));
                    } finally {
                        // Counting down in finally releases any waiter even if the prompt throws,
                        // so the waiter cannot block forever. In that case started keeps its
                        // earlier value.
                        latch.countDown();
                    }
                    return;
                }
                case 4: {
                    NativeStage6Activity activity = (NativeStage6Activity) thirdArg;
                    LinearLayout layout = (LinearLayout) firstArg;
                    JSONObject previous = (JSONObject) fourthArg;
                    Object result = secondArg;
                    if (!(result instanceof FailureResult)) {
                        NativeInventorySnapshot snapshot = (NativeInventorySnapshot) result;
                        JSONObject data = snapshot.payload;
                        // The fresh snapshot is stored as baselineSnapshot before the wellness
                        // view is rendered from it.
                        activity.baselineSnapshot = snapshot;
                        JSONObject wellness = data.optJSONObject("wellness");
                        JSONObject wellnessOrEmpty = wellness == null ? new JSONObject() : wellness;
                        JSONArray family = data.optJSONArray("family");
                        // A missing wellness or family section is replaced by empty JSON, so
                        // renderWellness never receives null for these two arguments.
                        activity.renderWellness(layout, wellnessOrEmpty, family == null ? new JSONArray() : family, null, null);
                    }
                    Throwable error = ResultErrors.exceptionOrNull(result);
                    // When earlier content is on screen (previous is not null), a failure leaves
                    // that content untouched. Only a first load shows the error row.
                    if (error != null && previous == null) {
                        layout.removeAllViews();
                        String message = error.getMessage();
                        layout.addView(activity.buildInfoRow(-4972247, "Wellness unavailable",
                                message == null ? "Unable to refresh wellness records." : message));
                    }
                    return;
                }
                case 5: {
                    NativeStage6Activity activity = (NativeStage6Activity) thirdArg;
                    JSONObject checkin = (JSONObject) secondArg;
                    String scope = (String) fourthArg;
                    String title = (String) firstArg;
                    Object result;
                    try {
                        NativeInventoryRepository repository = activity.repository;
                        // Any failure, including a network one, becomes a FailureResult, so kind 8
                        // always gets a result to report.
                        result = repository.postCustomerJson("medication-checkins", checkin);
                    } catch (Throwable e) {
                        result = new FailureResult(e);
                    }
                    // This constructor fixes kind 8 and stores the scope and title for the
                    // follow-up.
                    activity.runOnUiThread(new UiUpdateTask(result, activity, scope, title));
                    return;
                }
                case 6: {
                    Function1 callback = (Function1) firstArg;
                    NativeStage6Activity activity = (NativeStage6Activity) thirdArg;
                    NativeModuleCardSpec spec = (NativeModuleCardSpec) fourthArg;
                    Object result = secondArg;
                    if (!(result instanceof FailureResult)) {
                        JSONObject response = (JSONObject) result;
                        // A supplied callback takes over completely. The generic toast and the
                        // jump to the POS module happen only when there is no callback.
                        if (callback != null) {
                            callback.invoke(response);
                        } else {
                            // Duration 1 is Toast.LENGTH_LONG. The server's message is shown when
                            // present, with "Action completed." as the fallback.
                            Toast.makeText(activity, response.optString("message", "Action completed."), 1).show();
                            NativeModuleSpec posModule = NativeModuleCatalog.findModule("pos");
                            // If the catalog has no POS module, the toast is the only feedback.
                            if (posModule != null) {
                                activity.showModuleDetail(posModule, spec);
                            }
                        }
                    }
                    Throwable error = ResultErrors.exceptionOrNull(result);
                    if (error != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setTitle("Action not completed");
                        String message = error.getMessage();
                        builder.setMessage(message == null ? "The requested action could not be completed."
                                : message).setPositiveButton("OK", null).show();
                    }
                    return;
                }
                case 7: {
                    ViewGroup group = (LinearLayout) firstArg;
                    NativeStage6Activity activity = (NativeStage6Activity) thirdArg;
                    String metric = (String) fourthArg;
                    Object result = secondArg;
                    // Unlike kinds 4, 10 and 11, this kind always clears first, so an error
                    // replaces any earlier trend.
                    group.removeAllViews();
                    if (!(result instanceof FailureResult)) {
                        JSONObject response = (JSONObject) result;
                        JSONArray entries = response.optJSONArray("entries");
                        if (entries == null) {
                            entries = new JSONArray();
                        }
                        if (entries.length() == 0) {
                            group.addView(activity.buildInfoRow(-13670328, "No recorded values",
                                    "There are no recorded values for this metric in the selected health profile."));
                        } else {
                            ArrayList records = new ArrayList<>();
                            ArrayList values = new ArrayList<>();
                            ArrayList secondaryValues = new ArrayList<>();
                            int length = entries.length();
                            // Entries that are not objects, or whose numeric_value is missing or
                            // not a number, are skipped. records and values stay aligned index by
                            // index. secondaryValues grows only for kept entries with a usable
                            // secondary value, so it can be shorter than the others.
                            for (int index = 0; index < length; index++) {
                                JSONObject entry = entries.optJSONObject(index);
                                if (entry != null) {
                                    double value = entry.optDouble("numeric_value", Double.NaN);
                                    if (!Double.isNaN(value)) {
                                        records.add(entry);
                                        values.add(Double.valueOf(value));
                                        if (entry.has("secondary_value") && !entry.isNull("secondary_value")) {
                                            double secondaryValue = entry.optDouble("secondary_value", Double.NaN);
                                            if (!Double.isNaN(secondaryValue)) {
                                                secondaryValues.add(Double.valueOf(secondaryValue));
                                            }
                                        }
                                    }
                                }
                            }
                            if (records.isEmpty()) {
                                group.addView(activity.buildInfoRow(-13670328, "No usable recorded values",
                                        "The recent records did not contain a numeric value that can be summarized."));
                            } else {
                                // The first usable entry counts as the latest, so the order the
                                // server sends decides which value is treated as most recent.
                                JSONObject latest = (JSONObject) CollectionsKt.first(records);
                                String unit = latest.optString("unit", "");
                                double latestValue = latest.optDouble("numeric_value");
                                // Example: values 130, 120 and 110 average to 120, so a latest
                                // value of 130 is reported as 10 higher than the recent average.
                                double average = CollectionsKt.averageOfDouble(values);
                                String latestText;
                                if (metric.equals("blood_pressure") && latest.has("secondary_value")
                                        && !latest.isNull("secondary_value")) {
                                    latestText = NativeStage6Activity.formatMetricValue(latestValue) + "/"
                                            + NativeStage6Activity.formatMetricValue(latest.optDouble("secondary_value")) + " "
                                            + unit;
                                } else {
                                    latestText = NativeStage6Activity.formatMetricValue(latestValue) + " " + unit;
                                }
                                // For blood pressure, the second average covers only the entries
                                // that had a secondary value, for example two out of three.
                                String averageText = metric.equals("blood_pressure") && !secondaryValues.isEmpty()
                                        ? NativeStage6Activity.formatMetricValue(average) + "/"
                                        + NativeStage6Activity.formatMetricValue(CollectionsKt.averageOfDouble(secondaryValues))
                                        + " " + unit : NativeStage6Activity.formatMetricValue(average) + " " + unit;
                                group.addView(activity.createSectionTitle("Recent summary"));
                                group.addView(activity.buildInfoRow(-13670328, "Latest recorded value",
                                        latestText + " \u00b7 " + latest.optString("measured_at", "Recorded")));
                                group.addView(activity.buildInfoRow(-11374437, "Recent average",
                                        averageText + " from " + records.size() + " recorded value"
                                        + (records.size() == 1 ? "" : "s")));
                                // Only metrics other than blood pressure get a comparison row. A
                                // difference of exactly 0.0 uses the fixed "same as" sentence.
                                if (!metric.equals("blood_pressure")) {
                                    double difference = latestValue - average;
                                    String direction = difference > 0.0 ? "higher than"
                                            : difference < 0.0 ? "lower than" : "the same as";
                                    group.addView(activity.buildInfoRow(-10265698, "Descriptive comparison",
                                            difference == 0.0
                                            ? "The latest recorded value is the same as the recent average."
                                            : "The latest recorded value is "
                                            + NativeStage6Activity.formatMetricValue(Math.abs(difference)) + " " + unit + " "
                                            + direction + " the recent average."));
                                }
                                String sourceLabel = latest.optString("source_label");
                                // optString returns an empty string for a missing key and the text
                                // "null" for a JSON null. Both count as no label and fall back to
                                // a formatted source, which defaults to "recorded".
                                String latestSource = StringsKt.isBlank(sourceLabel) || sourceLabel.equals("null") ? null : sourceLabel;
                                if (latestSource == null) {
                                    String source = latest.optString("source", "recorded");
                                    latestSource = NativeStage6Activity.formatSourceLabel(source);
                                }
                                group.addView(activity.buildInfoRow(-11374437, "Latest source", latestSource));
                                group.addView(activity.createSectionTitle("Recent records"));
                                // Only the first 15 usable records are listed, while the summary
                                // rows above use all of them.
                                for (JSONObject record : (List<JSONObject>) CollectionsKt.take(records, 15)) {
                                    String recordText;
                                    if (metric.equals("blood_pressure") && record.has("secondary_value")
                                            && !record.isNull("secondary_value")) {
                                        recordText = NativeStage6Activity.formatMetricValue(record.optDouble("numeric_value")) + "/"
                                                + NativeStage6Activity.formatMetricValue(record.optDouble("secondary_value")) + " "
                                                + record.optString("unit", "");
                                    } else {
                                        recordText = NativeStage6Activity.formatMetricValue(record.optDouble("numeric_value"))
                                                + " " + record.optString("unit", "");
                                    }
                                    String recordSource = record.optString("source_label");
                                    if (StringsKt.isBlank(recordSource) || recordSource.equals("null")) {
                                        recordSource = null;
                                    }
                                    if (recordSource == null) {
                                        String source = record.optString("source", "recorded");
                                        recordSource = NativeStage6Activity.formatSourceLabel(source);
                                    }
                                    group.addView(activity.buildInfoRow(-13670328, recordText,
                                            record.optString("measured_at", "Recorded") + " \u00b7 " + recordSource));
                                }
                                // The safety row appears only when the response carries a
                                // non-blank disclaimer.
                                String disclaimer = response.optString("disclaimer");
                                if (StringsKt.isBlank(disclaimer) || disclaimer.equals("null")) {
                                    disclaimer = null;
                                }
                                if (disclaimer != null) {
                                    group.addView(activity.buildInfoRow(-2585832, "Wellness safety", disclaimer));
                                }
                            }
                        }
                    }
                    Throwable error = ResultErrors.exceptionOrNull(result);
                    if (error != null) {
                        String message = error.getMessage();
                        group.addView(activity.buildInfoRow(-4972247, "Trend unavailable",
                                message == null ? "Unable to load recent wellness records." : message));
                    }
                    return;
                }
                case 8: {
                    NativeStage6Activity activity = (NativeStage6Activity) thirdArg;
                    String scope = (String) fourthArg;
                    String title = (String) firstArg;
                    Object result = secondArg;
                    if (!(result instanceof FailureResult)) {
                        // Duration 0 is Toast.LENGTH_SHORT. On success, the medicines screen is
                        // rebuilt for the same scope and title.
                        Toast.makeText(activity, "Self-reported check-in saved.", 0).show();
                        activity.showMedicines(scope, title);
                    }
                    Throwable error = ResultErrors.exceptionOrNull(result);
                    if (error != null) {
                        String message = error.getMessage();
                        Toast.makeText(activity, message == null ? "Check-in could not be saved." : message, 1)
                                .show();
                    }
                    return;
                }
                case 9: {
                    NativeStage6Activity activity = (NativeStage6Activity) thirdArg;
                    LinearLayout layout = (LinearLayout) firstArg;
                    TextView view = (TextView) secondArg;
                    NativeInventorySnapshot snapshot = (NativeInventorySnapshot) fourthArg;
                    Object result;
                    try {
                        NativeInventoryRepository repository = activity.repository;
                        result = repository.refreshCustomerOverview();
                    } catch (Throwable e) {
                        result = new FailureResult(e);
                    }
                    // SnapshotUiUpdate mode 0 receives the result together with the layout, the
                    // text view and the snapshot shown before.
                    activity.runOnUiThread(new SnapshotUiUpdate(result, activity, layout, view, snapshot, 0));
                    return;
                }
                case 10: {
                    NativeStage6Activity activity = (NativeStage6Activity) thirdArg;
                    LinearLayout layout = (LinearLayout) firstArg;
                    JSONArray previous = (JSONArray) fourthArg;
                    Object result = secondArg;
                    if (!(result instanceof FailureResult)) {
                        JSONArray orders = ((JSONObject) result).optJSONArray("orders");
                        activity.renderOrders(layout, orders == null ? new JSONArray() : orders);
                    }
                    Throwable error = ResultErrors.exceptionOrNull(result);
                    // As in kind 4, a failure replaces the content only when no earlier orders
                    // list was shown.
                    if (error != null && previous == null) {
                        layout.removeAllViews();
                        String message = error.getMessage();
                        layout.addView(activity.buildInfoRow(-4972247, "Orders unavailable",
                                message == null ? "Unable to load orders." : message));
                    }
                    return;
                }
                case 12: {
                    NativeStage6Activity activity = (NativeStage6Activity) thirdArg;
                    boolean flag = (Boolean) secondArg;
                    // true comes from a 2xx answer to the staff session check in StaffActionTask
                    // action 0.
                    if (flag) {
                        activity.showBusinessOverview();
                        return;
                    }
                    NativeInventoryRepository repository = activity.repository;
                    // On false, the remembered staff session is deleted before the login screen
                    // explains why.
                    repository.secureStore.remove("ubz.staff.session.current");
                    activity.renderLogin("Your remembered session has expired. Sign in again to continue.");
                    return;
                }
                // Kind 11 and any unrecognised kind render the account screen, using the slot
                // types of kind 11.
                case 11:
                default: {
                    NativeStage6Activity activity = (NativeStage6Activity) thirdArg;
                    LinearLayout layout = (LinearLayout) firstArg;
                    NativeInventorySnapshot previous = (NativeInventorySnapshot) fourthArg;
                    Object result = secondArg;
                    if (!(result instanceof FailureResult)) {
                        // The assignment stores the refreshed snapshot as baselineSnapshot and
                        // passes that same object to renderAccount.
                        activity.renderAccount(layout, activity.baselineSnapshot = (NativeInventorySnapshot) result);
                    }
                    Throwable error = ResultErrors.exceptionOrNull(result);
                    if (error != null && previous == null) {
                        layout.removeAllViews();
                        String message = error.getMessage();
                        layout.addView(activity.buildInfoRow(-4972247, "Account unavailable",
                                message == null ? "Unable to refresh account." : message));
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Runnable.run cannot declare checked exceptions, so every throw is caught here. A
            // JSONException from JSONObject.put in kind 2 is one such checked case.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Used by kind 0 to create its kind 1 follow-up. The argument order is layout, result,
     * activity, extra, kind.
     */
    public UiUpdateTask(LinearLayout layout, Object secondArg, NativeStage6Activity activity, Object fourthArg, int kind) {
        this.kind = kind;
        this.firstArg = layout;
        this.secondArg = secondArg;
        this.thirdArg = activity;
        this.fourthArg = fourthArg;
    }

    /**
     * Fixes kind 9, the background refresh of the customer overview. The text view goes in the
     * second slot, where other kinds keep a result.
     */
    public UiUpdateTask(NativeStage6Activity activity, LinearLayout layout, TextView view, NativeInventorySnapshot snapshot) {
        this.kind = 9;
        this.thirdArg = activity;
        this.firstArg = layout;
        this.secondArg = view;
        this.fourthArg = snapshot;
    }

    /**
     * Fills the same slots as the layout-first constructor, but takes the result first. The caller
     * supplies the kind.
     */
    public UiUpdateTask(Object secondArg, NativeStage6Activity activity, LinearLayout layout, Object fourthArg, int kind) {
        this.kind = kind;
        this.secondArg = secondArg;
        this.thirdArg = activity;
        this.firstArg = layout;
        this.fourthArg = fourthArg;
    }

    /**
     * Fixes kind 8 for the check-in outcome. The parameter named fourthArg carries the scope and
     * firstArg the title, matching how kind 8 reads them.
     */
    public UiUpdateTask(Object secondArg, NativeStage6Activity activity, String fourthArg, String firstArg) {
        this.kind = 8;
        this.secondArg = secondArg;
        this.thirdArg = activity;
        this.fourthArg = fourthArg;
        this.firstArg = firstArg;
    }

    /**
     * General form for kinds without a typed constructor, such as 2 and 3. Parameters are matched
     * by slot name, so callers pass thirdArg first.
     */
    public UiUpdateTask(Object thirdArg, Object secondArg, Object fourthArg, Object firstArg, int kind) {
        this.kind = kind;
        this.thirdArg = thirdArg;
        this.secondArg = secondArg;
        this.fourthArg = fourthArg;
        this.firstArg = firstArg;
    }

    /**
     * Fixes kind 6. A null callback selects the toast and POS-module path.
     */
    public UiUpdateTask(Object secondArg, Function1 callback, NativeStage6Activity activity, NativeModuleCardSpec spec) {
        this.kind = 6;
        this.secondArg = secondArg;
        this.firstArg = callback;
        this.thirdArg = activity;
        this.fourthArg = spec;
    }

    /**
     * Always kind 12, so the third slot holds the activity that receives the session-check result.
     */
    public UiUpdateTask(boolean z, NativeStage6Activity nativeStage6Activity) {
        this.kind = 12;
        this.firstArg = null;
        this.secondArg = z;
        this.thirdArg = nativeStage6Activity;
        this.fourthArg = null;
    }

    // Rethrows checked exceptions from run() without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged.
        // The declared RuntimeException is never returned and only lets callers write throw.
        throw (T) thrown;
    }
}
