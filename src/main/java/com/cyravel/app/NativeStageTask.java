/*
 * Runs one of several program, login and inventory jobs, chosen by mode, against the activity's
 * repository and views. Modes 0, 1, 2, 4, 5 and any value above 6 call the repository, turn a
 * thrown error into a failure value, and post a runnable to the UI thread carrying the value or
 * the failure. Modes 3 and 6 take such a result and rebuild a layout, so they touch views and must
 * run on the UI thread; mode 2 posts a mode 3 task itself. What firstArg, secondArg, thirdArg and
 * the two text fields hold depends on the mode, so each task must be built with fields that match
 * the mode it sets.
 */
package com.cyravel.app;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import outcome.ResultErrors;
import kotlin.jvm.internal.Intrinsics;
import outcome.FailureResult;
import kotlin.Pair;
import kotlin.text.StringsKt;

public final class NativeStageTask implements Runnable {
    public final NativeStage6Activity activity;
    /**
     * The three untyped argument fields are cast in run according to mode; a value of the wrong
     * type for the mode fails with ClassCastException.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final String primaryText;
    public final Object thirdArg;
    public final String secondaryText;
    /**
     * Selects the branch in run: values 0 to 6 have their own cases, and any other value records a
     * program event.
     */
    public final int mode;

    /**
     * The caller chooses the mode, and the second and third arguments are typed as String, which
     * is how the program-list, status-change and event-recording branches cast them.
     */
    public NativeStageTask(NativeStage6Activity activity, String primaryText, Object firstArg, String secondaryText, String secondArg, String thirdArg, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.primaryText = primaryText;
        this.firstArg = firstArg;
        this.secondaryText = secondaryText;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * The caller chooses the mode, and the arguments are untyped, which is needed where run casts
     * them to views or a snapshot, as the two-factor and overview-refresh branches do.
     */
    public NativeStageTask(NativeStage6Activity activity, String primaryText, String secondaryText, Object firstArg, Object secondArg, Object thirdArg, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Fixes mode 6: firstResult is the loaded result or a FailureResult, the layout goes to
     * secondArg, and the snapshot goes to thirdArg, where mode 6 tests it for null.
     */
    public NativeStageTask(Serializable firstResult, NativeStage6Activity activity, LinearLayout layout, String primaryText, String secondaryText, NativeInventorySnapshot snapshot) {
        this.mode = 6;
        this.firstArg = firstResult;
        this.activity = activity;
        this.secondArg = layout;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.thirdArg = snapshot;
    }

    /**
     * Fixes mode 3, which the program-list branch builds on the UI thread: programCode becomes
     * primaryText for the definition lookup, and programType becomes secondaryText for the click
     * listeners.
     */
    public NativeStageTask(LinearLayout layout, Object result, NativeStage6Activity activity, String programCode, String programType, String backDestination) {
        this.mode = 3;
        this.firstArg = layout;
        this.secondArg = result;
        this.activity = activity;
        this.primaryText = programCode;
        this.secondaryText = programType;
        this.thirdArg = backDestination;
    }

    /**
     * Fixes mode 5: the snapshot goes to secondArg and the text view to thirdArg, which matches
     * the casts in mode 5.
     */
    public NativeStageTask(NativeStage6Activity activity, String primaryText, String secondaryText, LinearLayout layout, TextView textView, NativeInventorySnapshot snapshot) {
        this.mode = 5;
        this.activity = activity;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.firstArg = layout;
        this.thirdArg = textView;
        this.secondArg = snapshot;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Verifies the two-factor code and stores the session when it succeeds.
                CheckBox checkBox = (CheckBox) this.firstArg;
                Button button = (Button) this.secondArg;
                TextView textView = (TextView) this.thirdArg;
                NativeInventoryRepository repository = this.activity.repository;
                boolean trustDevice = checkBox.isChecked();
                // The remember flag and the pending identifier and password are read from the
                // activity when the task runs, so they must be set before it starts.
                boolean rememberLogin = this.activity.rememberLogin;
                String identifierValue = this.activity.pendingIdentifier;
                String passwordValue = this.activity.pendingPassword;
                NativeSecureStore secureStore = repository.secureStore;
                NativeLoginResult result;
                try {
                    // The code is trimmed before sending, so a pasted "123456 " goes out as
                    // "123456".
                    NativeInventoryRepository.HttpResult response = NativeInventoryRepository.sendHttpRequest("POST",
                            "/api/v1/auth/two-factor/verify",
                            new JSONObject().put("challenge_token", this.primaryText)
                                    .put("code", StringsKt.trim(this.secondaryText).toString())
                                    .put("trust_device", trustDevice).put("device_name", "CareTrack Android").toString(),
                            null, null);
                    String body = response.body;
                    // A blank body is parsed as an empty object, so the failure branch still has
                    // JSON to read; a body that is not JSON throws and ends in the catch as a
                    // Failure with the parser's message.
                    JSONObject json = new JSONObject(StringsKt.isBlank(body) ? "{}" : body);
                    int statusCode = response.code;
                    // Any 2xx status counts as success: 204 passes, while 302 or 401 goes to the
                    // failure branch with the server's message or the default text.
                    if (200 <= statusCode && statusCode < 300) {
                        // The whole response object is stored as the session, and the remember
                        // flag is written whether it is true or false.
                        secureStore.saveStaffSession(json.toString());
                        secureStore.setRememberDevice(rememberLogin);
                        // The identifier is kept only when remembering is on and both the
                        // identifier and the password are non-blank. Only the identifier is
                        // stored, typed "email" when it contains "@" and "phone" otherwise.
                        if (rememberLogin && identifierValue != null && !StringsKt.isBlank(identifierValue)
                                && passwordValue != null && !StringsKt.isBlank(passwordValue)) {
                            secureStore.rememberLogin(identifierValue.contains("@") ? "email" : "phone", identifierValue);
                        }
                        result = new NativeLoginResult.Success(json);
                    } else {
                        result = new NativeLoginResult.Failure(
                                NativeInventoryRepository.readErrorMessage("Two-factor verification failed.", json));
                    }
                } catch (Throwable throwable) {
                    // Any thrown error, from the network or from JSON, becomes a Failure; a
                    // throwable with no message falls back to the generic text.
                    String message = throwable.getMessage();
                    result = new NativeLoginResult.Failure(message != null ? message : "Two-factor verification failed.");
                }
                // The result goes to the UI thread together with the button and the text view,
                // through LoginResultRunnable mode 2.
                this.activity.runOnUiThread(new LoginResultRunnable(button, result, this.activity, textView, 2));
                return;
            }
            case 1: {
                // Refreshes the business overview with primaryText as the customer id and
                // secondaryText as the token. It then hands the new snapshot or failure, the
                // layout, the module key and the previous snapshot to ModuleLoadTask on the UI
                // thread.
                String moduleKey = (String) this.secondArg;
                LinearLayout layout = (LinearLayout) this.firstArg;
                NativeInventorySnapshot snapshot = (NativeInventorySnapshot) this.thirdArg;
                Object snapshotOrError;
                try {
                    String customerUuid = this.primaryText;
                    String token = this.secondaryText;
                    snapshotOrError = this.activity.repository.refreshBusinessOverview(customerUuid, token);
                } catch (Throwable throwable) {
                    // Wrapping the throwable keeps the UI runnable's input to one object, which is
                    // either a value or a FailureResult.
                    snapshotOrError = new FailureResult(throwable);
                }
                this.activity.runOnUiThread(new ModuleLoadTask(snapshotOrError, this.activity, layout, moduleKey, snapshot));
                return;
            }
            case 2: {
                // Loads the program list, then renders it on the UI thread.
                LinearLayout layout = (LinearLayout) this.firstArg;
                String programType = (String) this.secondArg;
                String backDestination = (String) this.thirdArg;
                Object programsOrError;
                try {
                    // The suffix is joined with no separator, so primaryText must carry its own
                    // slash or query when it has one; an empty string requests plain
                    // health/programs.
                    programsOrError = this.activity.repository.getCustomerJson("health/programs".concat(this.primaryText));
                } catch (Throwable throwable) {
                    programsOrError = new FailureResult(throwable);
                }
                // The mode 3 task built here takes secondaryText as its program code, matching the
                // mode 3 constructor.
                this.activity.runOnUiThread(new NativeStageTask(layout, programsOrError, this.activity, this.secondaryText, programType, backDestination));
                return;
            }
            case 3: {
                // Renders a program's details, actions and recent activity.
                LinearLayout layout = (LinearLayout) this.firstArg;
                String backDestination = (String) this.thirdArg;
                // Clearing first means each outcome, success or failure, replaces whatever the
                // layout showed before.
                layout.removeAllViews();
                NativeStage6Activity parent = this.activity;
                // A FailureResult skips rendering, and its error is shown after this block.
                // Otherwise the result must be a JSONObject, and a missing definitions or programs
                // array is treated as empty.
                if (!(this.secondArg instanceof FailureResult)) {
                    JSONObject obj = (JSONObject) this.secondArg;
                    JSONArray definitions = obj.optJSONArray("definitions");
                    if (definitions == null) definitions = new JSONArray();
                    JSONArray active = obj.optJSONArray("programs");
                    if (active == null) active = new JSONArray();

                    // With no definition for the code, only the unavailable row is shown, even if
                    // an enrollment exists. With a definition, the enrollment lookup decides
                    // between the start view and the dashboard.
                    JSONObject definition = NativeStage6Activity.findProgramDefinition(definitions, this.primaryText);
                    if (definition == null) {
                        layout.addView(this.activity.buildInfoRow(-4972247, "Program unavailable", "This program definition is not available."));
                    } else {
                        JSONObject enrollment = NativeStage6Activity.findActiveProgram(active, this.primaryText);
                        String code = definition.optString("code");
                        Intrinsics.checkNotNull(code);
                        // A definition without a title falls back to prettyKey of the code.
                        String title = definition.optString("title", NativeStage6Activity.prettyKey(code));
                        Intrinsics.checkNotNull(title);
                        layout.addView(this.activity.createSectionTitle(title));

                        // With no enrollment the status reads "Available"; an enrollment without a
                        // status shows prettyKey of "active".
                        String status = enrollment == null ? "Available" : NativeStage6Activity.prettyKey(enrollment.optString("status", "active"));
                        String description = definition.optString("description");
                        Intrinsics.checkNotNullExpressionValue(description, "optString(...)");

                        int rowColor = enrollment != null ? -13670328 : -11374437;
                        layout.addView(this.activity.buildInfoRow(rowColor, status, description));

                        if (enrollment == null) {
                            // Not enrolled section
                            View startButton = this.activity.createButton("Start " + title);
                            startButton.setOnClickListener(new ActionClickListener(code, parent, this.secondaryText, backDestination));
                            // A width of -1 is MATCH_PARENT, so the button spans the layout; its
                            // height and top margin are converted from dp.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, parent.dp(48));
                            lp.topMargin = parent.dp(6);
                            layout.addView(startButton, lp);
                            layout.addView(parent.buildInfoRow(-2585832, "No automatic diagnosis", "Starting a program means you chose to organize this area of your health. CareTrack does not infer that you have a condition."));
                        } else {
                            // Enrolled section
                            JSONObject goals;
                            String uuid = enrollment.optString("uuid");
                            // Insights and goals each get a titled block only when the object has
                            // at least one key, and a missing object counts as empty; the goals
                            // variable is reused for both.
                            JSONObject insights = enrollment.optJSONObject("insights");
                            goals = insights == null ? new JSONObject() : insights;
                            if (goals.length() > 0) {
                                layout.addView(this.activity.createSectionTitle("Program dashboard"));
                                this.activity.addSummaryRows(layout, goals);
                            }
                            JSONObject goalsObj = enrollment.optJSONObject("goals");
                            goals = goalsObj == null ? new JSONObject() : goalsObj;
                            if (goals.length() > 0) {
                                layout.addView(this.activity.createSectionTitle("Your goals"));
                                this.activity.addSummaryRows(layout, goals);
                            }

                            JSONArray metricsArray = definition.optJSONArray("metrics");
                            if (metricsArray == null) metricsArray = new JSONArray();
                            if (metricsArray.length() > 0) {
                                layout.addView(this.activity.createSectionTitle("Relevant health measures"));
                                // Each metric becomes a tappable card. The card shows
                                // metricLabel's text, while its listener, in mode 3, receives the
                                // raw metric key.
                                for (int i = 0; i < metricsArray.length(); i++) {
                                    String metric = metricsArray.optString(i);
                                    Intrinsics.checkNotNull(metric);
                                    String prettyMetric = NativeStage6Activity.metricLabel(metric);
                                    View metricRow = this.activity.createProgramCard(-11374437, "\uff0b", prettyMetric, "Open the personal trend and add measurements you choose to track.");
                                    metricRow.setOnClickListener(new ActionClickListener(parent, metric, this.secondaryText, backDestination, 3));
                                    layout.addView(metricRow);
                                }
                            }

                            layout.addView(this.activity.createSectionTitle("Program actions"));
                            // Java matches string cases by value regardless of their order, so the
                            // default branch handles only codes other than pregnancy, women_cycle,
                            // running and workout; every branch ends in break.
                            switch (code) {
                                case "pregnancy":
                                    Intrinsics.checkNotNull(uuid);
                                    this.activity.addActionRow(layout, "Log prenatal visit", uuid, "prenatal_visit", code, this.secondaryText, backDestination);
                                    this.activity.addButton(layout, "Pregnancy note", uuid, "pregnancy_note", code, this.secondaryText, backDestination);
                                    this.activity.addButton(layout, "Medicine check", uuid, "medicine_check", code, this.secondaryText, backDestination);
                                    break;
                                default:
                                    Intrinsics.checkNotNull(uuid);
                                    this.activity.addActionRow(layout, "Care visit", uuid, "care_visit", code, this.secondaryText, backDestination);
                                    this.activity.addButton(layout, "Medicine check", uuid, "medicine_check", code, this.secondaryText, backDestination);
                                    String customAction;
                                    // The hash switch with equals checks gives "symptom_note" for
                                    // other_chronic_condition, respiratory and cancer_followup. It
                                    // gives "lifestyle_check" for any other code, including one
                                    // whose hash matches but whose text differs.
                                    switch (code.hashCode()) {
                                        case -1653496301:
                                            if (code.equals("other_chronic_condition")) {
                                                customAction = "symptom_note";
                                                break;
                                            }
                                            customAction = "lifestyle_check";
                                            break;
                                        case 915853450:
                                            if (code.equals("respiratory")) {
                                                customAction = "symptom_note";
                                                break;
                                            }
                                            customAction = "lifestyle_check";
                                            break;
                                        case 1765045483:
                                            if (code.equals("cancer_followup")) {
                                                customAction = "symptom_note";
                                                break;
                                            }
                                            customAction = "lifestyle_check";
                                            break;
                                        default:
                                            customAction = "lifestyle_check";
                                            break;
                                    }
                                    // The label follows the chosen action, so respiratory shows
                                    // "Symptom / recovery note".
                                    String label = customAction.equals("symptom_note") ? "Symptom / recovery note" : "Lifestyle check";
                                    this.activity.addButton(layout, label, uuid, customAction, code, this.secondaryText, backDestination);
                                    break;
                                case "women_cycle":
                                    Intrinsics.checkNotNull(uuid);
                                    this.activity.addActionRow(layout, "Period started", uuid, "period_start", code, this.secondaryText, backDestination);
                                    this.activity.addActionRow(layout, "Period ended", uuid, "period_end", code, this.secondaryText, backDestination);
                                    this.activity.addButton(layout, "Cycle symptom / note", uuid, "cycle_symptom", code, this.secondaryText, backDestination);
                                    break;
                                case "running":
                                    // Running and workout log through a button with
                                    // ReminderClickListener, in modes 0 and 1, instead of an
                                    // action row, and then add a recovery-day row.
                                    View runButton = this.activity.createButton("Log a run");
                                    runButton.setOnClickListener(new ReminderClickListener(parent, uuid, code, this.secondaryText, backDestination, 0));
                                    LinearLayout.LayoutParams runLp = new LinearLayout.LayoutParams(-1, this.activity.dp(46));
                                    runLp.bottomMargin = this.activity.dp(5);
                                    layout.addView(runButton, runLp);
                                    Intrinsics.checkNotNull(uuid);
                                    this.activity.addActionRow(layout, "Recovery day", uuid, "recovery_day", code, this.secondaryText, backDestination);
                                    break;
                                case "workout":
                                    View workoutButton = this.activity.createButton("Log workout");
                                    workoutButton.setOnClickListener(new ReminderClickListener(parent, uuid, code, this.secondaryText, backDestination, 1));
                                    LinearLayout.LayoutParams workoutLp = new LinearLayout.LayoutParams(-1, this.activity.dp(46));
                                    workoutLp.bottomMargin = this.activity.dp(5);
                                    layout.addView(workoutButton, workoutLp);
                                    Intrinsics.checkNotNull(uuid);
                                    this.activity.addActionRow(layout, "Recovery day", uuid, "recovery_day", code, this.secondaryText, backDestination);
                                    break;
                            }

                            JSONArray events = enrollment.optJSONArray("recent_events");
                            if (events == null) events = new JSONArray();
                            if (events.length() > 0) {
                                layout.addView(this.activity.createSectionTitle("Recent program activity"));
                                // At most eight events are shown, in array order; with twelve,
                                // only the first eight appear.
                                int max = Math.min(events.length(), 8);
                                for (int j = 0; j < max; j++) {
                                    JSONObject eventObject = events.optJSONObject(j);
                                    // An entry that is not an object is skipped but still counts
                                    // toward the eight.
                                    if (eventObject != null) {
                                        ArrayList<String> arrayList = new ArrayList<>();
                                        // optString turns a JSON null into the text "null", so
                                        // that text and blank values are treated as absent; a
                                        // present event_at contributes its first ten characters.
                                        String createdAt = eventObject.optString("event_at");
                                        Intrinsics.checkNotNull(createdAt);
                                        if (StringsKt.isBlank(createdAt) || Intrinsics.areEqual(createdAt, "null")) createdAt = null;
                                        if (createdAt != null) {
                                            arrayList.add(StringsKt.take(createdAt, 10));
                                        }
                                        // A numeric value is formatted and followed by a space and
                                        // the unit when a unit is present; otherwise it stands
                                        // alone.
                                        if (eventObject.has("numeric_value") && !eventObject.isNull("numeric_value")) {
                                            String val = NativeStage6Activity.formatNumber(eventObject.optDouble("numeric_value", 0.0));
                                            String unit = eventObject.optString("unit");
                                            Intrinsics.checkNotNull(unit);
                                            if (StringsKt.isBlank(unit) || Intrinsics.areEqual(unit, "null")) unit = null;
                                            String unitStr = unit != null ? " " + unit : null;
                                            if (unitStr == null) unitStr = "";
                                            arrayList.add(val + unitStr);
                                        }
                                        String note = eventObject.optString("note");
                                        Intrinsics.checkNotNull(note);
                                        if (StringsKt.isBlank(note) || Intrinsics.areEqual(note, "null")) note = null;
                                        if (note != null) {
                                            arrayList.add(note);
                                        }
                                        String eventTypeKey = eventObject.optString("event_type", "Activity");
                                        Intrinsics.checkNotNullExpressionValue(eventTypeKey, "optString(...)");
                                        String type = NativeStage6Activity.prettyKey(eventTypeKey);
                                        // The parts are joined with " · " in date, value, note
                                        // order, with no limit (-1); an event with none of them
                                        // reads "Recorded".
                                        String joinedContent = CollectionsKt.joinToString(arrayList, " · ", "", "", -1, "...", null);
                                        if (StringsKt.isBlank(joinedContent)) joinedContent = "Recorded";
                                        layout.addView(this.activity.buildInfoRow(-11374437, type, joinedContent));
                                    }
                                }
                            }

                            // The status decides the label: "paused" shows Resume, and anything
                            // else, including a missing status, shows Pause.
                            View targetButton = this.activity.createPrimaryButton(Intrinsics.areEqual(enrollment.optString("status"), "paused") ? "Resume Program" : "Pause Program");
                            targetButton.setOnClickListener(new ActionClickListener2(this.activity, uuid, enrollment, code, this.secondaryText, backDestination));
                            LinearLayout.LayoutParams targetLp = new LinearLayout.LayoutParams(-1, this.activity.dp(44));
                            targetLp.topMargin = this.activity.dp(8);
                            layout.addView(targetButton, targetLp);
                        }
                    }
                }

                // When the result holds an error, one row shows its message in the cleared layout,
                // or a fixed text when the message is null.
                Throwable nestedError = ResultErrors.exceptionOrNull(this.secondArg);
                if (nestedError != null) {
                    String errorMessage = nestedError.getMessage();
                    layout.addView(parent.buildInfoRow(-4972247, "Program unavailable", errorMessage == null ? "Unable to load this program." : errorMessage));
                }
                return;
            }
            case 4: {
                // Changes the program status, then reports the outcome on the UI thread.
                String programCode = (String) this.firstArg;
                String programType = (String) this.secondArg;
                String backDestination = (String) this.thirdArg;
                Object updateResult;
                try {
                    // primaryText is the path segment and secondaryText the new status, sent as a
                    // PATCH body of {"status": …}.
                    String path = "health/programs/".concat(this.primaryText);
                    JSONObject statusJson = new JSONObject().put("status", this.secondaryText);
                    updateResult = this.activity.repository.requestCustomerJson("PATCH", path, statusJson);
                } catch (Throwable throwable) {
                    updateResult = new FailureResult(throwable);
                }
                // firstArg, a program code, goes on to SaveResultRunnable with mode 2, along with
                // the type and back destination.
                this.activity.runOnUiThread(new SaveResultRunnable(updateResult, this.activity, programCode, programType, backDestination, 2));
                return;
            }
            case 5: {
                // Does the same overview refresh as mode 1, but hands the result to
                // SnapshotUiUpdate mode 1 with the text view from thirdArg and the previous
                // snapshot from secondArg.
                LinearLayout layout = (LinearLayout) this.firstArg;
                Object nestedResult;
                try {
                    nestedResult = this.activity.repository.refreshBusinessOverview(this.primaryText, this.secondaryText);
                } catch (Throwable err) {
                    nestedResult = new FailureResult(err);
                }
                this.activity.runOnUiThread(new SnapshotUiUpdate(nestedResult, this.activity, layout, (TextView) this.thirdArg, (NativeInventorySnapshot) this.secondArg, 1));
                return;
            }
            case 6: {
                LinearLayout layout = (LinearLayout) this.secondArg;
                if (!(this.firstArg instanceof FailureResult)) {
                    // On success the result is a Pair of a snapshot and a JSONObject; the snapshot
                    // becomes the activity's baseline before rendering.
                    Pair medResult = (Pair) this.firstArg;
                    NativeInventorySnapshot snap = ((NativeInventorySnapshot) medResult.getFirst());
                    this.activity.baselineSnapshot = snap;
                    JSONArray addresses = snap.payload.optJSONArray("reminders");
                    if (addresses == null) addresses = new JSONArray();
                    JSONObject addressesObj = (JSONObject) medResult.getSecond();
                    JSONArray tempOtherCards = new JSONArray();
                    // With no primaryText, the payload's family array, or an empty one, is passed;
                    // with a primaryText, an empty array is passed instead.
                    this.activity.renderMedicationSection(layout, addresses, addressesObj, this.primaryText == null ? snap.payload.optJSONArray("family") != null ? snap.payload.optJSONArray("family") : new JSONArray() : tempOtherCards, this.primaryText, this.secondaryText);
                }

                Throwable nestedErrorObj = ResultErrors.exceptionOrNull(this.firstArg);
                // The error replaces the layout only when primaryText is set or no previous
                // snapshot was given. With a null primaryText and an existing snapshot, a failure
                // leaves the layout as it was.
                if (nestedErrorObj != null && (this.primaryText != null || this.thirdArg == null)) {
                    layout.removeAllViews();
                    String err = nestedErrorObj.getMessage();
                    layout.addView(this.activity.buildInfoRow(-4972247, "Medicine continuity unavailable", err == null ? "Unable to refresh the selected medicine plan." : err));
                }
                return;
            }
            default: {
                // Records a program event, then reports the outcome on the UI thread.
                JSONObject eventPayload = (JSONObject) this.firstArg;
                String programType = (String) this.secondArg;
                String backDestination = (String) this.thirdArg;
                Object saveResult;
                try {
                    // Any mode above 6 posts eventPayload to the events path built from
                    // primaryText, so "abc" gives health/programs/abc/events.
                    saveResult = this.activity.repository.postCustomerJson("health/programs/" + this.primaryText + "/events", eventPayload);
                } catch (Throwable throwable) {
                    saveResult = new FailureResult(throwable);
                }
                // secondaryText is passed on as the program code, through SaveResultRunnable mode
                // 0.
                this.activity.runOnUiThread(new SaveResultRunnable(saveResult, this.activity, this.secondaryText, programType, backDestination, 0));
                return;
            }
        }
    }
}
