/*
 * Runs one of five jobs chosen by `mode`: it renders a workspace response into a card layout,
 * fills an inventory stage layout, or does a repository request whose result it hands to the UI
 * thread. The three request modes (2, 3 and the default branch) wrap any `Throwable` in
 * `FailureResult` and pass the outcome to `runOnUiThread`. Mode 3 posts a mode-0 `ModuleLoadTask`,
 * so a staff workspace fetch flows straight into the renderer. The renderer tries, in order, the
 * POS sessions and approvals views, `bindStatementCard`, the HR cards, the language card and a
 * generic record or summary view. It then adds a Finance month-to-date comparison and any error
 * row. All six fields are final, untyped slots whose meaning depends on `mode`, and each case
 * casts them to the types it expects.
 */
package com.cyravel.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import outcome.FailureResult;
import outcome.ResultErrors;

/**
 * Loading and rendering steps for the workspace cards of {@link NativeStage6Activity};
 * {@link #mode} selects which step runs.
 */
public final class ModuleLoadTask implements Runnable {
    /**
     * Selects the branch in `run`: 0 renders a response, 1 fills a stage layout from a snapshot, 2
     * fetches customer check-ins, and 3 fetches a staff workspace. Any other value, including the
     * 4 set by the path-and-body constructor, takes the default branch, which posts JSON.
     */
    public final int mode;
    /**
     * The `LinearLayout` that receives views in modes 0 to 3. In the default branch it is the
     * request path `String` instead.
     */
    public final Object target;
    /**
     * Mode 0 and 1 hold the loaded value or a `FailureResult`. In mode 2 it is the family profile
     * identifier, which may be null. Mode 3 holds the workspace key, and the default branch holds
     * the JSON request body.
     */
    public final Object input;
    /**
     * Host activity whose repository, view factories, formats, executor and `runOnUiThread` are
     * used by every mode.
     */
    public final NativeStage6Activity activity;
    /**
     * The card spec in mode 0, mode 3 and the default branch. The module key `String` in modes 1
     * and 2.
     */
    public final Object first;
    /**
     * The module spec in modes 0 and 3. The earlier inventory snapshot, possibly null, in modes 1
     * and 2. The `Function1` callback in the default branch.
     */
    public final Object second;

    /**
     * Builds a mode-0 render task. Mode 3 uses it to hand the fetched workspace result, or its
     * `FailureResult`, to the UI thread together with the same layout and specs.
     */
    public ModuleLoadTask(LinearLayout layout, Object result, NativeStage6Activity activity, NativeModuleCardSpec spec,
            NativeModuleSpec module) {
        this.mode = 0;
        this.target = layout;
        this.input = result;
        this.activity = activity;
        this.first = spec;
        this.second = module;
    }

    @Override
    public final void run() {
        // Fields are copied into locals once. Each case then casts the generic slots to its own
        // types, so a task built with values of other types fails with a `ClassCastException` in
        // that case.
        int taskMode = mode;
        NativeStage6Activity hostActivity = activity;
        Object firstArg = first;
        Object secondArg = second;
        Object inputValue = input;
        Object targetValue = target;
        switch (taskMode) {
            // Renders into the layout passed as `target`. It needs the input to be either a
            // `JSONObject` response or a `FailureResult`, and the card spec's key picks the
            // renderer.
            case 0:
                {
                    LinearLayout linearLayout = (LinearLayout) targetValue;
                    NativeModuleCardSpec cardSpec = (NativeModuleCardSpec) firstArg;
                    NativeModuleSpec moduleSpec = (NativeModuleSpec) secondArg;
                    String title = cardSpec.title;
                    String key = cardSpec.key;
                    // Existing children are removed first, so running the render again for the
                    // same card replaces its content instead of appending to it.
                    linearLayout.removeAllViews();
                    // When the input is a FailureResult, every renderer below is skipped and only the
                    // error row at the end is added.
                    boolean failed = inputValue instanceof FailureResult;
                    if (!failed) {
                        JSONObject response = (JSONObject) inputValue;
                        // Shared by the STUCK stat card and by any variance amount whose size is
                        // above 0.005, so both use one highlight.
                        Integer alertColor = -4972247;
                        // Set to 1 once the sessions or approvals renderer has drawn the card. 0
                        // lets the chain go on to `bindStatementCard`, the HR keys, the language
                        // card and the generic fallback.
                        int handled;
                        // Only the two POS keys enter this branch. Every other key leaves
                        // `handled` at 0.
                        if (!CollectionsKt.listOf(new String[]{"sessions", "historical-pos-approvals"}).contains(key)) {
                            handled = 0;
                        } else {
                            boolean isSessions = Intrinsics.areEqual(key, "sessions");
                            if (isSessions) {
                                // A missing `sessions` array or `summary` object becomes an empty
                                // one, so the length checks and `optInt` fallbacks below work
                                // without null checks.
                                JSONArray sessions = response.optJSONArray("sessions");
                                if (sessions == null) {
                                    sessions = new JSONArray();
                                }
                                JSONObject summaryJson = response.optJSONObject("summary");
                                JSONObject summary = summaryJson == null ? new JSONObject() : summaryJson;
                                // Four stat cards in the fixed order TOTAL, OPEN, CLOSED, STUCK.
                                // Each entry is {label, value text, caption, colour} as passed to
                                // `addCardGrid`.
                                Object[][] statCards = new Object[4][];
                                Object[] stuckCard = new Object[4];
                                stuckCard[0] = "STUCK";
                                Object[] closedCard = new Object[4];
                                closedCard[0] = "CLOSED";
                                Object[] openCard = new Object[4];
                                openCard[0] = "OPEN";
                                Object[] totalCard = new Object[4];
                                totalCard[0] = "TOTAL";
                                linearLayout.addView(hostActivity.createSectionTitle("POS Session Management"));
                                // TOTAL falls back to the array length when the summary has no
                                // `total`. For example, 12 sessions with an empty summary shows
                                // "12", while OPEN, CLOSED and STUCK show "0".
                                totalCard[1] = String.valueOf(summary.optInt("total", sessions.length()));
                                totalCard[2] = "Sessions";
                                totalCard[3] = -11374437;
                                openCard[1] = String.valueOf(summary.optInt("open", 0));
                                openCard[2] = "Active sessions";
                                openCard[3] = -13670328;
                                closedCard[1] = String.valueOf(summary.optInt("closed", 0));
                                closedCard[2] = "Closed sessions";
                                closedCard[3] = hostActivity.getMutedTextColor();
                                stuckCard[1] = String.valueOf(summary.optInt("stuck", 0));
                                stuckCard[2] = "Needs support";
                                stuckCard[3] = alertColor;
                                statCards[0] = totalCard;
                                statCards[1] = openCard;
                                statCards[2] = closedCard;
                                statCards[3] = stuckCard;
                                hostActivity.addCardGrid(linearLayout, CollectionsKt.listOf(statCards));
                                // With an empty array the stat cards still show, followed by a "No
                                // POS sessions" info row instead of session cards.
                                if (sessions.length() != 0) {
                                    int length = sessions.length();
                                    // At most 80 session cards are drawn. With 95 sessions,
                                    // indexes 0 to 79 are visited, and TOTAL can still read 95.
                                    // Non-object entries use up an index without producing a card.
                                    if (length > 80) {
                                        length = 80;
                                    }
                                    for (int index = 0; index < length; index++) {
                                        JSONObject session = sessions.optJSONObject(index);
                                        if (session != null) {
                                            JSONObject cashier = session.optJSONObject("cashier");
                                            JSONObject branch = session.optJSONObject("branch");
                                            String cashierName;
                                            // The cashier line reads "Cashier" when the cashier
                                            // object is missing, its name is absent, or
                                            // `StringsKt.isBlank` is true for it.
                                            if (cashier != null) {
                                                cashierName = cashier.optString("name");
                                                if (cashierName != null) {
                                                    // A name that is absent, or for which StringsKt.isBlank is
                                                    // true, shows as "Cashier".
                                                    if (StringsKt.isBlank(cashierName)) {
                                                        cashierName = null;
                                                    }
                                                    if (cashierName == null) {
                                                        cashierName = "Cashier";
                                                    }
                                                } else {
                                                    cashierName = "Cashier";
                                                }
                                            } else {
                                                cashierName = "Cashier";
                                            }
                                            // `status` defaults to "unknown". Each hash branch
                                            // below is confirmed with `equals`, so only the three
                                            // exact strings get their own colours. Any other
                                            // status, or a hash match that is not equal, gets the
                                            // muted text colour.
                                            String status = session.optString("status", "unknown");
                                            int statusColor;
                                            if (status != null) {
                                                int hashCode = status.hashCode();
                                                if (hashCode != -1357520532) {
                                                    if (hashCode != 3417674) {
                                                        if (hashCode == 687537208 && status.equals("zeroized")) {
                                                            statusColor = -2585832;
                                                        } else {
                                                            statusColor = hostActivity.getMutedTextColor();
                                                        }
                                                    } else if (status.equals("open")) {
                                                        statusColor = -13670328;
                                                    } else {
                                                        statusColor = hostActivity.getMutedTextColor();
                                                    }
                                                } else if (status.equals("closed")) {
                                                    statusColor = -11374437;
                                                } else {
                                                    statusColor = hostActivity.getMutedTextColor();
                                                }
                                            } else {
                                                statusColor = hostActivity.getMutedTextColor();
                                            }
                                            // The status colour is passed as the card's second
                                            // colour, and the same colour is used again for the
                                            // status line.
                                            LinearLayout card = hostActivity.createCard(hostActivity.cardFillColor(),
                                                    statusColor);
                                            card.addView(hostActivity.createTextView(cashierName, 12.0F,
                                                    hostActivity.getThemeColor(), 1));
                                            // `optString` yields "" for a missing key. Blank text
                                            // and the literal text "null" both become null here,
                                            // so `listOfNotNull` drops them from the status line.
                                            String sessionNumber = session.optString("session_number");
                                            if (StringsKt.isBlank(sessionNumber) || sessionNumber.equals("null")) {
                                                sessionNumber = null;
                                            }
                                            String businessDate = session.optString("business_date");
                                            if (StringsKt.isBlank(businessDate) || businessDate.equals("null")) {
                                                businessDate = null;
                                            }
                                            // Joins the parts that are present with " · ", with no
                                            // prefix or suffix and a limit of -1, so nothing is
                                            // truncated. For example, session number "S-12", no
                                            // business date and status "open" give "S-12 · "
                                            // followed by `prettyKey("open")`.
                                            TextView statusLine = hostActivity.createTextView(CollectionsKt.joinToString(CollectionsKt.listOfNotNull(
                                                    new String[]{sessionNumber, businessDate,
                                                            NativeStage6Activity.prettyKey(status)}),
                                                    " \u00b7 ", "", "", -1, "...", null), 8.5F, statusColor, 1);
                                            statusLine.setPadding(0, hostActivity.dp(4), 0, 0);
                                            card.addView(statusLine);
                                            // The branch line is added only when the branch object
                                            // exists and its name is not blank.
                                            if (branch != null) {
                                                String branchName = branch.optString("name");
                                                if (branchName != null) {
                                                    if (StringsKt.isBlank(branchName)) {
                                                        branchName = null;
                                                    }
                                                    if (branchName != null) {
                                                        TextView branchLine = hostActivity.createTextView(branchName,
                                                                8.0F, hostActivity.getMutedTextColor(), 0);
                                                        branchLine.setPadding(0, hostActivity.dp(3), 0, 0);
                                                        card.addView(branchLine);
                                                    }
                                                }
                                            }
                                            // Opening float and expected cash default to 0.0, so
                                            // those two lines always appear and may show "RWF "
                                            // plus a formatted zero.
                                            Pair openingFloat = new Pair<>("Opening float",
                                                    session.optDouble("opening_float_amount", 0.0));
                                            Pair expectedCash = new Pair<>("Expected cash",
                                                    session.optDouble("expected_cash_amount", 0.0));
                                            // `NaN` marks an amount that was absent or JSON null,
                                            // and the loop below skips `NaN` values. Declared cash
                                            // uses the same marker.
                                            double variance = Double.NaN;
                                            // `has` and `isNull` are both checked, so a key that
                                            // is present with a JSON null value is treated as
                                            // missing rather than read as 0.0.
                                            Double declared = session.has("declared_cash_amount")
                                                    && !session.isNull("declared_cash_amount")
                                                    ? session.optDouble("declared_cash_amount", 0.0) : Double.NaN;
                                            Pair declaredCash = new Pair<>("Declared cash", declared);
                                            if (session.has("variance_amount") && !session.isNull("variance_amount")) {
                                                variance = session.optDouble("variance_amount", 0.0);
                                            }
                                            Pair[] amounts = new Pair[4];
                                            amounts[0] = openingFloat;
                                            amounts[1] = expectedCash;
                                            amounts[2] = declaredCash;
                                            Double varianceValue = variance;
                                            amounts[3] = new Pair<>("Variance", varianceValue);
                                            // Walks the four amounts in the fixed order opening
                                            // float, expected cash, declared cash, variance. Each
                                            // second value is boxed as a `Double`, which makes the
                                            // `Number` cast hold.
                                            for (Pair amount : (List<Pair>) CollectionsKt.listOf(amounts)) {
                                                Object amountValue = amount.getSecond();
                                                Object amountLabel = amount.getFirst();
                                                Number number = (Number) amountValue;
                                                // Amounts that are missing in the response are NaN and not shown.
                                                if (!Double.isNaN(number.doubleValue())) {
                                                    // Each shown amount is "RWF " plus `numberFormat`
                                                    // output. Only the Variance line gets `alertColor`,
                                                    // and only when its absolute value exceeds 0.005:
                                                    // -1.5 is highlighted, while 0.004 passes null and
                                                    // keeps the default colour.
                                                    NativeStage6Activity.addAccountLine(hostActivity, card,
                                                            (String) amountLabel,
                                                            ("RWF " +
                                                                    hostActivity.numberFormat.format(number.doubleValue())),
                                                            4, null,
                                                            Intrinsics.areEqual(amountLabel, "Variance")
                                                            && Math.abs(number.doubleValue()) > 0.005 ? alertColor : null,
                                                            40);
                                                }
                                            }
                                            // A line is added when the server marks re-open access
                                            // as already authorized for this session.
                                            if (session.optBoolean("reset_authorized", false)) {
                                                TextView resetLine = hostActivity.createTextView(
                                                        "Re-open access authorized", 8.0F, -13670328, 1);
                                                resetLine.setPadding(0, hostActivity.dp(7), 0, 0);
                                                card.addView(resetLine);
                                            }
                                            // Horizontal row aligned to the end. It holds up to
                                            // two buttons and is attached to the card only if at
                                            // least one is created.
                                            LinearLayout actions = new LinearLayout(hostActivity);
                                            actions.setOrientation(0);
                                            actions.setGravity(8388613);
                                            int actionCount;
                                            // `actionCount` counts the buttons placed, so a
                                            // session with neither permission gets no empty
                                            // actions row.
                                            if (session.optBoolean("can_force_close", false)) {
                                                Button forceClose = hostActivity.createPrimaryButton("Force Close");
                                                forceClose.setTextColor(-4972247);
                                                // The listener receives the card spec, this session
                                                // object and an action code: 0 for force close and 1
                                                // for re-open. Mode 0 itself sends no request.
                                                forceClose.setOnClickListener(
                                                        new PosActionClickListener(hostActivity, cardSpec, session, 0));
                                                int height = hostActivity.dp(44);
                                                // A width of 0 with weight 1 makes the buttons share
                                                // the row equally. The end margin here and the start
                                                // margin on the second button leave a gap between
                                                // them.
                                                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0,
                                                        height, 1.0F);
                                                params.setMarginEnd(hostActivity.dp(4));
                                                actions.addView(forceClose, params);
                                                actionCount = 1;
                                            } else {
                                                actionCount = 0;
                                            }
                                            if (session.optBoolean("can_reset_limit", false)) {
                                                View reopen = hostActivity.createButton("Re-open Access");
                                                reopen.setOnClickListener(
                                                        new PosActionClickListener(hostActivity, cardSpec, session, 1));
                                                int height = hostActivity.dp(44);
                                                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0,
                                                        height, 1.0F);
                                                params.setMarginStart(hostActivity.dp(4));
                                                actions.addView(reopen, params);
                                                actionCount++;
                                            }
                                            if (actionCount > 0) {
                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                                                params.topMargin = hostActivity.dp(8);
                                                card.addView(actions, params);
                                            }
                                            // Each card fills the layout width with content height
                                            // and a 6dp bottom margin to separate it from the next
                                            // card.
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                                            params.bottomMargin = hostActivity.dp(6);
                                            linearLayout.addView(card, params);
                                        }
                                    }
                                } else {
                                    linearLayout.addView(hostActivity.buildInfoRow(-2585832, "No POS sessions",
                                            "No sessions match the current scope."));
                                }
                            } else {
                                // Approvals branch, taken when the key is
                                // "historical-pos-approvals". A missing array is treated as empty,
                                // and the title and explanatory row are added before any check on
                                // the count.
                                JSONArray approvals = response.optJSONArray("approvals");
                                if (approvals == null) {
                                    approvals = new JSONArray();
                                }
                                linearLayout.addView(hostActivity.createSectionTitle("Historical POS Session Approvals"));
                                linearLayout.addView(hostActivity.buildInfoRow(-10265698, "Governed historical access",
                                        "Pending requests can be approved or rejected here. Approval codes are displayed once and expire according to the configured authorization window."));
                                if (approvals.length() != 0) {
                                    int length = approvals.length();
                                    // At most 100 approval cards are drawn. Non-object entries are
                                    // skipped but still use up an index.
                                    if (length > 100) {
                                        length = 100;
                                    }
                                    for (int index = 0; index < length; index++) {
                                        JSONObject approval = approvals.optJSONObject(index);
                                        if (approval != null) {
                                            // `status` defaults to "pending", so a request with no
                                            // status is coloured as pending and gets the Reject
                                            // and Approve buttons below.
                                            String status = approval.optString("status", "pending");
                                            JSONObject requester = approval.optJSONObject("requester");
                                            JSONObject branch = approval.optJSONObject("branch");
                                            int statusColor;
                                            if (status != null) {
                                                // Each case compares hash codes and then checks with
                                                // `equals`. "used" and "approved" share one colour,
                                                // and any other value gets the muted colour.
                                                switch (status.hashCode()) {
                                                    case -682587753:
                                                        if (!status.equals("pending")) {
                                                            statusColor = hostActivity.getMutedTextColor();
                                                            break;
                                                        }
                                                        statusColor = -2585832;
                                                        break;
                                                    case -608496514:
                                                        if (!status.equals("rejected")) {
                                                            statusColor = hostActivity.getMutedTextColor();
                                                            break;
                                                        }
                                                        statusColor = -4972247;
                                                        break;
                                                    case 3599293:
                                                        if (!status.equals("used")) {
                                                            statusColor = hostActivity.getMutedTextColor();
                                                            break;
                                                        }
                                                        statusColor = -13670328;
                                                        break;
                                                    case 1185244855:
                                                        if (!status.equals("approved")) {
                                                            statusColor = hostActivity.getMutedTextColor();
                                                            break;
                                                        }
                                                        statusColor = -13670328;
                                                        break;
                                                    default:
                                                        statusColor = hostActivity.getMutedTextColor();
                                                        break;
                                                }
                                            } else {
                                                statusColor = hostActivity.getMutedTextColor();
                                            }
                                            ViewGroup card = hostActivity.createCard(hostActivity.cardFillColor(),
                                                    statusColor);
                                            // The title falls back to "Historical POS request"
                                            // when the requester or its name is missing or blank.
                                            String requesterName;
                                            if (requester != null) {
                                                requesterName = requester.optString("name");
                                                if (requesterName != null) {
                                                    if (StringsKt.isBlank(requesterName)) {
                                                        requesterName = null;
                                                    }
                                                    if (requesterName == null) {
                                                        requesterName = "Historical POS request";
                                                    }
                                                } else {
                                                    requesterName = "Historical POS request";
                                                }
                                            } else {
                                                requesterName = "Historical POS request";
                                            }
                                            card.addView(hostActivity.createTextView(requesterName, 11.5F,
                                                    hostActivity.getThemeColor(), 1));
                                            // A blank business date is dropped. Together with the
                                            // branch name and the pretty-printed status, it forms
                                            // a " · "-joined line like the one on session cards.
                                            String businessDate = approval.optString("business_date");
                                            if (StringsKt.isBlank(businessDate)) {
                                                businessDate = null;
                                            }
                                            String branchName;
                                            // The branch name is dropped when the branch object is
                                            // missing or its name is absent or StringsKt.isBlank is true for
                                            // it.
                                            if (branch == null || (branchName = branch.optString("name")) == null
                                                    || StringsKt.isBlank(branchName)) {
                                                branchName = null;
                                            }
                                            TextView statusLine = hostActivity.createTextView(CollectionsKt.joinToString(CollectionsKt.listOfNotNull(
                                                    new String[]{businessDate, branchName,
                                                            NativeStage6Activity.prettyKey(status)}),
                                                    " \u00b7 ", "", "", -1, "...", null), 8.5F, statusColor, 1);
                                            statusLine.setPadding(0, hostActivity.dp(4), 0, 0);
                                            card.addView(statusLine);
                                            // The request reason gets its own muted line, and only
                                            // when it is not blank and not the literal text
                                            // "null".
                                            String reason = approval.optString("request_reason");
                                            if (StringsKt.isBlank(reason) || reason.equals("null")) {
                                                reason = null;
                                            }
                                            if (reason != null) {
                                                TextView reasonLine = hostActivity.createTextView(reason, 8.5F,
                                                        hostActivity.getMutedTextColor(), 0);
                                                reasonLine.setPadding(0, hostActivity.dp(5), 0, 0);
                                                card.addView(reasonLine);
                                            }
                                            // Only pending approvals get actions. Approved, used,
                                            // rejected or other statuses show as read-only cards.
                                            if (status.equals("pending")) {
                                                LinearLayout actions = new LinearLayout(hostActivity);
                                                actions.setOrientation(0);
                                                Button reject = hostActivity.createPrimaryButton("Reject");
                                                reject.setTextColor(-4972247);
                                                View approve = hostActivity.createButton("Approve");
                                                // Action code 2 rejects and 3 approves, each
                                                // carrying this approval object and the card spec to
                                                // `PosActionClickListener`.
                                                reject.setOnClickListener(
                                                        new PosActionClickListener(hostActivity, cardSpec, approval, 2));
                                                approve.setOnClickListener(
                                                        new PosActionClickListener(hostActivity, cardSpec, approval, 3));
                                                // Both buttons are 44dp high with weight 1 and a 4dp
                                                // margin on their inner side, like the session
                                                // action row.
                                                int rejectHeight = hostActivity.dp(44);
                                                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0,
                                                        rejectHeight, 1.0F);
                                                params.setMarginEnd(hostActivity.dp(4));
                                                actions.addView(reject, params);
                                                int approveHeight = hostActivity.dp(44);
                                                ViewGroup.MarginLayoutParams params1 = new LinearLayout.LayoutParams(0,
                                                        approveHeight, 1.0F);
                                                params1.setMarginStart(hostActivity.dp(4));
                                                actions.addView(approve, params1);
                                                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1,
                                                        -2);
                                                params2.topMargin = hostActivity.dp(8);
                                                card.addView(actions, params2);
                                            }
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                                            params.bottomMargin = hostActivity.dp(6);
                                            linearLayout.addView(card, params);
                                        }
                                    }
                                } else {
                                    linearLayout.addView(hostActivity.buildInfoRow(-2585832, "No approval requests",
                                            "No historical POS approval requests are available."));
                                }
                            }
                            // Marks that one of the POS renderers drew the card, so none of the
                            // later renderers run for it.
                            handled = 1;
                        }
                        // `bindStatementCard` is offered the response only when `handled` is 0. A
                        // true return also skips the HR, language and generic renderers, but not
                        // the Finance comparison or the error row.
                        if (handled == 0 && !hostActivity.bindStatementCard(linearLayout, response, cardSpec)) {
                            int hrHandled;
                            // HR keys each draw a fixed set of rows. Any other key sets
                            // `hrHandled` to 0 so the language and generic renderers are tried.
                            switch (key) {
                                case "performance":
                                    {
                                        // A missing summary becomes empty, so each `optInt` below
                                        // falls back to 0 and the four rows always appear.
                                        JSONObject summary = response.optJSONObject("summary");
                                        if (summary == null) {
                                            summary = new JSONObject();
                                        }
                                        linearLayout.addView(hostActivity.createSectionTitle("Performance & learning"));
                                        linearLayout.addView(hostActivity.buildInfoRow(-13670328, "Active goals",
                                                String.valueOf(summary.optInt("active_goals", 0))));
                                        linearLayout.addView(hostActivity.buildInfoRow(-2585832, "Reviews pending",
                                                String.valueOf(summary.optInt("reviews_pending", 0))));
                                        linearLayout.addView(hostActivity.buildInfoRow(-11374437,
                                                "Active development plans",
                                                String.valueOf(summary.optInt("development_active", 0))));
                                        // The Learning row joins three counts. For example, 2, 5
                                        // and 1 give "2 active courses · 5 active enrollments · 1
                                        // valid certifications."
                                        linearLayout.addView(hostActivity.buildInfoRow(-10265698, "Learning",
                                                summary.optInt("courses_active", 0) + " active courses \u00b7 "
                                                + summary.optInt("enrollments_active", 0)
                                                + " active enrollments \u00b7 "
                                                + summary.optInt("certifications_valid", 0) + " valid certifications."));
                                        JSONArray goals = NativeStage6Activity.optArray("goals", response);
                                        JSONArray reviews = NativeStage6Activity.optArray("reviews", response);
                                        JSONArray courses = NativeStage6Activity.optArray("courses", response);
                                        // Each of the goals, reviews and courses lists is added
                                        // only when its array has entries, each with a last
                                        // argument of 20.
                                        if (goals.length() > 0) {
                                            NativeStage6Activity.addRecordList(linearLayout, hostActivity, "Goals",
                                                    goals, 20);
                                        }
                                        if (reviews.length() > 0) {
                                            NativeStage6Activity.addRecordList(linearLayout, hostActivity, "Reviews",
                                                    reviews, 20);
                                        }
                                        if (courses.length() > 0) {
                                            NativeStage6Activity.addRecordList(linearLayout, hostActivity,
                                                    "Learning courses", courses, 20);
                                        }
                                        hrHandled = 1;
                                        break;
                                    }
                                case "people":
                                    {
                                        JSONArray employees = NativeStage6Activity.optArray("employees", response);
                                        // The headline count prefers the response's `count` and
                                        // falls back to the array length. A count of 1 reads "1
                                        // employee record", and 3 reads "3 employee records".
                                        int count = response.optInt("count", employees.length());
                                        linearLayout.addView(hostActivity.buildInfoRow(-13670328, "Workforce records",
                                                count + " employee record" + (count == 1 ? "" : "s")
                                                + " in the current HR scope."));
                                        // Unlike the performance lists, the directory is added
                                        // even when the employees array is empty.
                                        NativeStage6Activity.addRecordList(linearLayout, hostActivity,
                                                "Employee directory", employees, 40);
                                        hrHandled = 1;
                                        break;
                                    }
                                case "payroll":
                                    {
                                        JSONArray runs = NativeStage6Activity.optArray("runs", response);
                                        JSONArray periods = NativeStage6Activity.optArray("periods", response);
                                        // Periods and runs each get a count row with an "s" added
                                        // for any count other than 1, so 0 reads "0 periods".
                                        linearLayout.addView(hostActivity.buildInfoRow(-13670328, "Payroll periods",
                                                periods.length() + " period" + (periods.length() == 1 ? "" : "s")
                                                + " available in the current scope."));
                                        linearLayout.addView(hostActivity.buildInfoRow(-11374437, "Payroll runs",
                                                runs.length() + " recent run" + (runs.length() == 1 ? "" : "s")
                                                + " loaded."));
                                        NativeStage6Activity.addRecordList(linearLayout, hostActivity,
                                                "Recent payroll runs", runs, 24);
                                        // The text depends only on the response's
                                        // `finance_posting_created` flag. A missing flag counts as
                                        // false.
                                        linearLayout.addView(hostActivity.buildInfoRow(-2585832,
                                                "Finance posting control",
                                                response.optBoolean("finance_posting_created", false)
                                                ? "A Finance posting is recorded for this payroll context."
                                                : "No automatic Finance posting is created by the payroll overview. Posting remains a controlled workflow."));
                                        hrHandled = 1;
                                        break;
                                    }
                                case "leave":
                                    {
                                        JSONArray leaveRequests = NativeStage6Activity.optArray("leave_requests",
                                                response);
                                        // The count of submitted entries is computed by
                                        // `countSubmitted` and shown next to the total, as in "4
                                        // recent requests · 1 submitted for review."
                                        int submitted = NativeStage6Activity.countSubmitted(leaveRequests);
                                        linearLayout.addView(hostActivity.buildInfoRow(-2585832, "Leave requests",
                                                leaveRequests.length() + " recent request"
                                                + (leaveRequests.length() == 1 ? "" : "s")
                                                + " \u00b7 " + submitted + " submitted for review."));
                                        NativeStage6Activity.addRecordList(linearLayout, hostActivity,
                                                "Recent leave activity", leaveRequests, 50);
                                        hrHandled = 1;
                                        break;
                                    }
                                case "organization":
                                    {
                                        JSONArray branches = NativeStage6Activity.optArray("branches", response);
                                        JSONArray departments = NativeStage6Activity.optArray("departments", response);
                                        JSONArray jobGrades = NativeStage6Activity.optArray("job_grades", response);
                                        JSONArray positions = NativeStage6Activity.optArray("positions", response);
                                        // The four counts are joined without pluralising, so a
                                        // single branch still reads "1 branches".
                                        linearLayout.addView(hostActivity.buildInfoRow(-10265698,
                                                "Organization structure",
                                                branches.length() + " branches \u00b7 " + departments.length()
                                                + " departments \u00b7 " + jobGrades.length() + " job grades \u00b7 "
                                                + positions.length() + " positions."));
                                        NativeStage6Activity.addRecordList(linearLayout, hostActivity, "Departments",
                                                departments, 30);
                                        NativeStage6Activity.addRecordList(linearLayout, hostActivity, "Positions",
                                                positions, 30);
                                        hrHandled = 1;
                                        break;
                                    }
                                case "attendance":
                                    {
                                        // Same layout as the leave card: a count row with the
                                        // submitted count, then the record list.
                                        JSONArray attendance = NativeStage6Activity.optArray("attendance", response);
                                        int submitted = NativeStage6Activity.countSubmitted(attendance);
                                        linearLayout.addView(hostActivity.buildInfoRow(-11374437, "Time & attendance",
                                                attendance.length() + " recent record"
                                                + (attendance.length() == 1 ? "" : "s")
                                                + " \u00b7 " + submitted + " submitted for review."));
                                        NativeStage6Activity.addRecordList(linearLayout, hostActivity,
                                                "Recent attendance", attendance, 50);
                                        hrHandled = 1;
                                        break;
                                    }
                                default:
                                    hrHandled = 0;
                                    break;
                            }
                            // The language card is tried only when no HR key matched.
                            // `languageHandled` stays 0 for any key other than "language".
                            if (hrHandled == 0) {
                                int languageHandled;
                                if (!key.equals("language")) {
                                    languageHandled = 0;
                                } else {
                                    // Missing values default to "en" and "platform_default". The
                                    // source is shown through `prettyKey`.
                                    String selectedLanguage = response.optString("selected_language", "en");
                                    String languageSource = response.optString("language_source", "platform_default");
                                    String sourceLabel = NativeStage6Activity.prettyKey(languageSource);
                                    JSONObject market = response.optJSONObject("market");
                                    JSONArray languages = response.optJSONArray("supported_languages");
                                    if (languages == null) {
                                        languages = new JSONArray();
                                    }
                                    linearLayout.addView(hostActivity.createSectionTitle("Language context"));
                                    Locale locale = Locale.ROOT;
                                    // `Locale.ROOT` keeps upper-casing independent of the device
                                    // locale, so "en" becomes "EN" on every device.
                                    String selectedUpper = selectedLanguage.toUpperCase(locale);
                                    linearLayout.addView(hostActivity.buildInfoRow(-10265698, "Selected language",
                                            selectedUpper + " \u00b7 " + sourceLabel));
                                    if (market != null) {
                                        // Collects country, currency, timezone and default
                                        // language, skipping blank or "null" values. For example,
                                        // "FR", "EUR", "Europe/Paris" and "fr" give "FR · EUR ·
                                        // Europe/Paris · default FR".
                                        ArrayList<String> marketParts = new ArrayList<>();
                                        String countryCode = market.optString("country_code");
                                        if (StringsKt.isBlank(countryCode) || countryCode.equals("null")) {
                                            countryCode = null;
                                        }
                                        if (countryCode != null) {
                                            marketParts.add(countryCode);
                                        }
                                        String currencyCode = market.optString("currency_code");
                                        if (StringsKt.isBlank(currencyCode) || currencyCode.equals("null")) {
                                            currencyCode = null;
                                        }
                                        if (currencyCode != null) {
                                            marketParts.add(currencyCode);
                                        }
                                        String timezone = market.optString("timezone");
                                        if (StringsKt.isBlank(timezone) || timezone.equals("null")) {
                                            timezone = null;
                                        }
                                        if (timezone != null) {
                                            marketParts.add(timezone);
                                        }
                                        String defaultLanguage = market.optString("default_language");
                                        if (StringsKt.isBlank(defaultLanguage) || defaultLanguage.equals("null")) {
                                            defaultLanguage = null;
                                        }
                                        if (defaultLanguage != null) {
                                            String defaultUpper = defaultLanguage.toUpperCase(locale);
                                            marketParts.add("default ".concat(defaultUpper));
                                        }
                                        // The row title is the market name, or "Current market"
                                        // when the market object has none. The parts line may be
                                        // empty when every field is blank.
                                        String marketName = market.optString("name", "Current market");
                                        linearLayout.addView(hostActivity.buildInfoRow(-13670328, marketName,
                                                CollectionsKt.joinToString(marketParts, " \u00b7 ", "", "", -1, "...", null)));
                                    }
                                    linearLayout.addView(hostActivity.createSectionTitle("Supported languages"));
                                    // A missing `supported_languages` array was replaced with an
                                    // empty one above, so it also leads to the "No language list"
                                    // row.
                                    if (languages.length() == 0) {
                                        linearLayout.addView(hostActivity.buildInfoRow(-2585832, "No language list",
                                                "The localization service did not return supported languages."));
                                    } else {
                                        int length = languages.length();
                                        for (int index = 0; index < length; index++) {
                                            JSONObject language = languages.optJSONObject(index);
                                            if (language != null) {
                                                // `name` falls back to the upper-cased code and
                                                // `native_name` falls back to `name`. A code equal
                                                // to `selected_language`, compared case-sensitively,
                                                // gets the highlight colour and a " · Current
                                                // context" suffix.
                                                String code = language.optString("code");
                                                Locale rootLocale = Locale.ROOT;
                                                String codeUpper = code.toUpperCase(rootLocale);
                                                String name = language.optString("name", codeUpper);
                                                String nativeName = language.optString("native_name", name);
                                                String codeLabel = code.toUpperCase(rootLocale);
                                                String detail = nativeName + " \u00b7 " + codeLabel
                                                        + (code.equals(selectedLanguage) ? " \u00b7 Current context" : "");
                                                linearLayout.addView(hostActivity.buildInfoRow(
                                                        code.equals(selectedLanguage) ? -13670328 : -11374437, name,
                                                        detail));
                                            }
                                        }
                                    }
                                    // The market policy row appears only when `ip_policy` is
                                    // present, and its text follows the `allowed` flag, which
                                    // defaults to false.
                                    JSONObject ipPolicy = response.optJSONObject("ip_policy");
                                    if (ipPolicy != null) {
                                        linearLayout.addView(hostActivity.buildInfoRow(-11374437, "Market policy",
                                                ipPolicy.optBoolean("allowed", false)
                                                ? "Current market context is active for provider discovery and tenant visibility."
                                                : "No active market matched this request context."));
                                    }
                                    // This explanatory row is added for every language response,
                                    // after the policy row.
                                    linearLayout.addView(hostActivity.buildInfoRow(-2585832, "Interface language",
                                            "This workspace shows language and market settings. Full interface translation will appear only for text that has been translated and verified."));
                                    languageHandled = 1;
                                }
                                if (languageHandled == 0) {
                                    // Generic fallback for keys with no dedicated renderer.
                                    // `findRecordArray` searches the card's source keys in the
                                    // response, and null means no record array was found.
                                    JSONArray records = NativeStage6Activity.findRecordArray(cardSpec.sourceKeys,
                                            response, 0);
                                    if (records != null) {
                                        if (records.length() == 0) {
                                            linearLayout.addView(hostActivity.buildInfoRow(-2585832, "No records",
                                                    ("The dedicated " + title +
                                                    " returned no records for the current account and filters.")));
                                        } else {
                                            linearLayout.addView(hostActivity.buildInfoRow(-13670328,
                                                    records.length() + " records loaded",
                                                    "Showing current records from " + title + "."));
                                            int length = records.length();
                                            // Row count is capped at 50. With 120 records the
                                            // header reads "120 records loaded" but only indexes 0
                                            // to 49 are visited, and non-object entries are
                                            // skipped.
                                            int shown = 50;
                                            if (length <= 50) {
                                                shown = length;
                                            }
                                            for (int index = 0; index < shown; index++) {
                                                JSONObject record = records.optJSONObject(index);
                                                if (record != null) {
                                                    // `buildRecordRow` receives the record's position in
                                                    // the array as well as the record.
                                                    linearLayout.addView(hostActivity.buildRecordRow(record, index));
                                                }
                                            }
                                        }
                                    } else {
                                        // Without a record array, the summary comes from
                                        // `summary`, then from `data`. If both are missing or
                                        // empty, the whole response is shown as summary rows when
                                        // it has any keys. Otherwise "No records" is shown.
                                        JSONObject summary = response.optJSONObject("summary");
                                        if (summary == null) {
                                            summary = response.optJSONObject("data");
                                        }
                                        if (summary != null && summary.length() > 0) {
                                            linearLayout.addView(hostActivity.buildInfoRow(-13670328, "Summary",
                                                    "A summary is available for the current account and filters."));
                                            hostActivity.addSummaryRows(linearLayout, summary);
                                        } else if (response.length() > 0) {
                                            linearLayout.addView(hostActivity.buildInfoRow(-13670328,
                                                    "Workspace information",
                                                    "Structured information is available for this workspace."));
                                            hostActivity.addSummaryRows(linearLayout, response);
                                        } else {
                                            linearLayout.addView(hostActivity.buildInfoRow(-2585832, "No records",
                                                    "No records are available for the current account and filters."));
                                        }
                                    }
                                }
                            }
                        }
                        // Runs after whichever renderer handled the card, including
                        // `bindStatementCard`. It needs both the Finance module and one of the
                        // seven report keys.
                        if (moduleSpec.key.equals("finance") && CollectionsKt.listOf(new String[]{"profit-loss", "balance-sheet",
                                "cash-flow", "changes-equity", "receivables", "income", "expenses"}).contains(key)) {
                            // Vertical container holding a "Preparing" placeholder row. It is
                            // passed to the background comparison task below.
                            LinearLayout comparisonLayout = new LinearLayout(hostActivity);
                            comparisonLayout.setOrientation(1);
                            comparisonLayout.addView(hostActivity.buildInfoRow(-11374437, "Preparing MTD comparison",
                                    "Comparing the selected Finance reporting day across the current and two previous months."));
                            linearLayout.addView(comparisonLayout);
                            // The reporting day is the end of the Finance date range. Field 5 is
                            // `Calendar.DAY_OF_MONTH`, so `dayOfMonth` is that day's number.
                            Calendar reportDay = Calendar.getInstance();
                            reportDay.setTime(hostActivity.getDateRange("finance").end);
                            int dayOfMonth = reportDay.get(5);
                            // Month offsets 0..2: the current month and the two before it.
                            IntRange monthOffsets = new IntRange(0, 2);
                            // Sizes the list for the three offsets in the range 0 to 2.
                            int capacity = CollectionsKt.collectionSizeOrDefault(monthOffsets, 10);
                            ArrayList<Pair> ranges = new ArrayList<>(capacity);
                            Iterator iterator = monthOffsets.iterator();
                            while (iterator.hasNext()) {
                                int monthOffset = (Integer) iterator.next();
                                Calendar monthStart = Calendar.getInstance();
                                monthStart.setTime(reportDay.getTime());
                                // Field 2 is `MONTH`, so this moves back `monthOffset` months. The
                                // start is then set to the 1st at 12:00:00.000 (fields 5, 11, 12,
                                // 13 and 14).
                                monthStart.add(2, -monthOffset);
                                monthStart.set(5, 1);
                                monthStart.set(11, 12);
                                monthStart.set(12, 0);
                                monthStart.set(13, 0);
                                monthStart.set(14, 0);
                                Date start = monthStart.getTime();
                                Calendar monthEnd = Calendar.getInstance();
                                monthEnd.setTime(monthStart.getTime());
                                // The end keeps the start's noon time, and its day is the
                                // reporting day clamped to the month's length. For a reporting day
                                // of 31 March, the ranges are 1 to 31 March, 1 February to its
                                // last day (28 or 29), and 1 to 31 January.
                                monthEnd.set(5, Math.min(dayOfMonth, monthEnd.getActualMaximum(5)));
                                Date end = monthEnd.getTime();
                                // Each range is labelled with `dateTimeFormat` applied to its
                                // start date.
                                String label = hostActivity.dateTimeFormat.format(start);
                                NativeStage6Activity.ModuleDateRange range = new NativeStage6Activity.ModuleDateRange();
                                range.start = start;
                                range.end = end;
                                ranges.add(new Pair<>(label, range));
                            }
                            // The three labelled ranges, the card spec and the placeholder
                            // container go to the executor as a mode-0 `UiUpdateTask`. The render
                            // does not wait for them.
                            hostActivity.executor.execute(
                                    new UiUpdateTask(hostActivity, ranges, cardSpec, comparisonLayout, 0));
                        }
                    }
                    // Runs even for a successful input. The error row is added only when ResultErrors.exceptionOrNull
                    // returns a Throwable. A failure without a message gets the generic text.
                    Throwable error = ResultErrors.exceptionOrNull(inputValue);
                    if (error != null) {
                        String message = error.getMessage();
                        linearLayout.addView(hostActivity.buildInfoRow(-4972247, "Unable to load records",
                                message == null ? "This workspace could not be loaded." : message));
                    }
                    return;
                }
            case 1:
                {
                    LinearLayout linearLayout = (LinearLayout) targetValue;
                    String moduleKey = (String) firstArg;
                    NativeInventorySnapshot snapshot = (NativeInventorySnapshot) secondArg;
                    // Mode 1 fills the layout from the snapshot in `input` only on success.
                    if (!(inputValue instanceof FailureResult)) {
                        hostActivity.fillStageLayout(linearLayout, moduleKey, (NativeInventorySnapshot) inputValue);
                    }
                    Throwable error = ResultErrors.exceptionOrNull(inputValue);
                    // On failure, the layout is cleared and the error row shown only when no
                    // earlier snapshot exists. With an earlier snapshot, the current content is
                    // left unchanged.
                    if (error != null && snapshot == null) {
                        linearLayout.removeAllViews();
                        String message = error.getMessage();
                        linearLayout.addView(hostActivity.buildInfoRow(-4972247, "Summary unavailable",
                                message == null ? "Unable to load module analytics." : message));
                    }
                    return;
                }
            case 2:
                {
                    // Mode 2 loads the customer overview and medication check-ins for an optional
                    // family profile.
                    String familyProfileUuid = (String) inputValue;
                    LinearLayout linearLayout = (LinearLayout) targetValue;
                    String moduleKey = (String) firstArg;
                    NativeInventorySnapshot snapshot = (NativeInventorySnapshot) secondArg;
                    Serializable outcome;
                    try {
                        NativeInventoryRepository repository = hostActivity.repository;
                        // A null repository throws inside the `try`. The catch below then turns it
                        // into a `FailureResult` like any request error.
                        if (repository == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("repository");
                            throw null;
                        }
                        // The overview is always refreshed first. Without a family profile
                        // identifier, the check-ins come from its payload's `medication_checkins`
                        // object, or an empty object when that is absent.
                        NativeInventorySnapshot refreshed = repository.refreshCustomerOverview();
                        if (familyProfileUuid == null) {
                            JSONObject checkins = refreshed.payload.optJSONObject("medication_checkins");
                            JSONObject checkinsJson = checkins == null ? new JSONObject() : checkins;
                            outcome = new Pair<>(refreshed, checkinsJson);
                        } else {
                            // The identifier is URL-encoded as UTF-8 form data, so "a b" is sent
                            // as "a+b". A second repository request then fetches that profile's
                            // check-ins.
                            String path = "medication-checkins?family_profile_uuid="
                                    + URLEncoder.encode(familyProfileUuid, StandardCharsets.UTF_8.name());
                            NativeInventoryRepository customerRepository = hostActivity.repository;
                            if (customerRepository == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("repository");
                                throw null;
                            }
                            JSONObject checkinsJson = customerRepository.getCustomerJson(path);
                            outcome = new Pair<>(refreshed, checkinsJson);
                        }
                    } catch (Throwable e) {
                        // Any Throwable, including one from either request, is wrapped in FailureResult.
                        // The UI step is posted in both cases.
                        outcome = new FailureResult(e);
                    }
                    // Hands a {snapshot, check-ins} `Pair` or a `FailureResult` to
                    // `NativeStageTask` on the UI thread, along with the layout, identifier,
                    // module key and earlier snapshot.
                    hostActivity.runOnUiThread(new NativeStageTask(outcome, hostActivity, linearLayout,
                            familyProfileUuid, moduleKey, snapshot));
                    return;
                }
            case 3:
                {
                    // Mode 3 fetches the staff workspace named by `input` for the given card.
                    String workspaceKey = (String) inputValue;
                    LinearLayout linearLayout = (LinearLayout) targetValue;
                    NativeModuleCardSpec cardSpec = (NativeModuleCardSpec) firstArg;
                    NativeModuleSpec moduleSpec = (NativeModuleSpec) secondArg;
                    Object result;
                    try {
                        NativeInventoryRepository repository = hostActivity.repository;
                        if (repository == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("repository");
                            throw null;
                        }
                        // Any `Throwable` from the request, including the uninitialized repository
                        // error, becomes a `FailureResult`, so the render task always runs and
                        // shows the error row.
                        result = repository.getStaffWorkspace(workspaceKey);
                    } catch (Throwable e) {
                        result = new FailureResult(e);
                    }
                    hostActivity.runOnUiThread(new ModuleLoadTask(linearLayout, result, hostActivity, cardSpec,
                            moduleSpec));
                    return;
                }
            default:
                {
                    // Posts `body` to `path` for any mode outside 0 to 3. The raw result or
                    // `FailureResult` goes to a `UiUpdateTask` on the UI thread with the callback
                    // and card spec.
                    String path = (String) targetValue;
                    JSONObject body = (JSONObject) inputValue;
                    Function1 callback = (Function1) secondArg;
                    NativeModuleCardSpec cardSpec = (NativeModuleCardSpec) firstArg;
                    Object result;
                    try {
                        NativeInventoryRepository repository = hostActivity.repository;
                        if (repository == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("repository");
                            throw null;
                        }
                        result = repository.postStaffJson(path, body);
                    } catch (Throwable e) {
                        result = new FailureResult(e);
                    }
                    hostActivity.runOnUiThread(new UiUpdateTask(result, callback, hostActivity, cardSpec));
                    return;
                }
        }
    }

    /**
     * Takes an explicit mode. `input` holds the string used by modes 2 and 3: the family profile
     * identifier or the workspace key.
     */
    public ModuleLoadTask(NativeStage6Activity activity, String input, LinearLayout layout, Object first, Object second,
            int mode) {
        this.mode = mode;
        this.activity = activity;
        this.input = input;
        this.target = layout;
        this.first = first;
        this.second = second;
    }

    /**
     * Builds a default-branch task. The path goes into `target` and the callback into `second`.
     */
    public ModuleLoadTask(NativeStage6Activity activity, String path, JSONObject body, Function1 callback,
            NativeModuleCardSpec spec) {
        this.mode = 4;
        this.activity = activity;
        this.target = path;
        this.input = body;
        this.second = callback;
        this.first = spec;
    }

    /**
     * Builds a mode-1 task: `result` is the snapshot or `FailureResult`, and `snapshot` is the
     * earlier one that decides whether a failure clears the layout.
     */
    public ModuleLoadTask(Object result, NativeStage6Activity activity, LinearLayout layout, String moduleKey,
            NativeInventorySnapshot snapshot) {
        this.mode = 1;
        this.input = result;
        this.activity = activity;
        this.target = layout;
        this.first = moduleKey;
        this.second = snapshot;
    }
}
