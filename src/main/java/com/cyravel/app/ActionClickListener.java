/*
 * Turns taps on the native wellness and program screens into navigation on NativeStage6Activity.
 * Each listener captures the activity, three strings and an action code when it is built, and
 * onClick reads only those final values, so one instance repeats the same behaviour on every tap.
 * The manual-record branch builds a whole form itself: it resets the screen, derives a unit label
 * from the metric code, adds one or two numeric fields and hands them to ActionClickListener2 for
 * saving. The other branches call activity methods such as showCodeDetail and showWellnessTrend,
 * or start a program; for pregnancy a date picker comes first.
 */
package com.cyravel.app;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles taps on the native screens. The action code picks the behaviour: 0 starts a health
 * program, 1 opens the manual wellness record form, 2 and 4 show code detail, and 3 or any other
 * value shows the wellness trend.
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the onClick branch and stays fixed for the listener's lifetime because the field is
     * final.
     */
    public final int action;
    public final NativeStage6Activity activity;
    /**
     * Program or metric code. Cases 0 and 1 call methods on it directly, so it must be non-null
     * there.
     */
    public final String code;
    public final String extra;
    /**
     * When non-null, it is put in front of the metric label in the record form title; when null,
     * the title starts with Record.
     */
    public final String value;

    /**
     * Stores the arguments unchanged. This constructor takes the activity first, while the
     * four-argument constructor below takes the code first and fixes the action at 0.
     */
    public ActionClickListener(NativeStage6Activity nativeStage6Activity, String code, String extra, String value, int action) {
        this.action = action;
        this.activity = nativeStage6Activity;
        this.code = code;
        this.extra = extra;
        this.value = value;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Copies the fields into locals. Only case 1 reassigns one of them (extra), and only on
        // the path where the repository is null.
        String value = this.value;
        String extra = this.extra;
        String code = this.code;
        NativeStage6Activity nativeStage6Activity = this.activity;
        switch (this.action) {
            case 0: {
                // Every code except pregnancy starts the program at once. Pregnancy needs a
                // reference date first, so a long toast tells the user what to pick, and a date
                // picker opens on today with PregnancyProgramCallback receiving the choice
                // together with extra and value.
                if (!code.equals("pregnancy")) {
                    NativeStage6Activity.startProgramAction(24, nativeStage6Activity, code, extra, value, null);
                    return;
                }
                Toast.makeText(nativeStage6Activity, "Choose the first day of the last menstrual period you want to use for timing.", 1).show();
                nativeStage6Activity.showDatePicker(new Date(), new PregnancyProgramCallback(nativeStage6Activity, extra, value));
                return;
            }
            case 1: {
                // A null repository sends control past the switch to the exception instead of
                // building the form.
                NativeInventoryRepository nativeInventoryRepository = nativeStage6Activity.repository;
                if (nativeInventoryRepository != null) {
                    // Without a customer session the record form is not shown, and the public
                    // catalog opens instead with an empty string argument.
                    if (nativeInventoryRepository.getCustomerSession() == null) {
                        nativeStage6Activity.showPublicCatalog("");
                        return;
                    }
                    String metric = code;
                    String metricLabel = NativeStage6Activity.metricLabel(metric);
                    // Starts as a percent sign so that body_fat_percent and oxygen_saturation_pct
                    // keep it: their cases change the unit only when the equals check fails.
                    String unit = "%";
                    // Switches on the string's hash and then confirms with equals. An unlisted
                    // code, or one that shares a listed hash without being equal, gets the generic
                    // unit value. For example, steps gives steps, water_ml gives mL, and an
                    // unknown code such as mood gives the label Value (value).
                    switch (metric.hashCode()) {
                        case -1752915454:
                            if (!metric.equals("body_fat_percent")) {
                                unit = "value";
                                break;
                            }
                            break;
                        case -472925735:
                            if (!metric.equals("heart_rate_bpm")) {
                                unit = "value";
                                break;
                            } else {
                                unit = "bpm";
                                break;
                            }
                        case -154114823:
                            if (!metric.equals("fruit_veg_servings")) {
                                unit = "value";
                                break;
                            } else {
                                unit = "servings";
                                break;
                            }
                        case 109761319:
                            if (!metric.equals("steps")) {
                                unit = "value";
                                break;
                            } else {
                                unit = "steps";
                                break;
                            }
                        case 245359497:
                            if (!metric.equals("waist_cm")) {
                                unit = "value";
                                break;
                            } else {
                                unit = "cm";
                                break;
                            }
                        case 547291591:
                            if (!metric.equals("water_ml")) {
                                unit = "value";
                                break;
                            } else {
                                unit = "mL";
                                break;
                            }
                        case 560044778:
                            if (!metric.equals("blood_pressure")) {
                                unit = "value";
                                break;
                            } else {
                                unit = "mmHg";
                                break;
                            }
                        case 765658396:
                            if (!metric.equals("calories_kcal")) {
                                unit = "value";
                                break;
                            } else {
                                unit = "kcal";
                                break;
                            }
                        case 961715111:
                            if (!metric.equals("sleep_hours")) {
                                unit = "value";
                                break;
                            } else {
                                unit = "hours";
                                break;
                            }
                        case 1155783846:
                            if (!metric.equals("active_minutes")) {
                                unit = "value";
                                break;
                            } else {
                                unit = "minutes";
                                break;
                            }
                        case 1284578163:
                            if (!metric.equals("oxygen_saturation_pct")) {
                                unit = "value";
                                break;
                            }
                            break;
                        case 1338473603:
                            if (!metric.equals("weight_kg")) {
                                unit = "value";
                                break;
                            } else {
                                unit = "kg";
                                break;
                            }
                        case -1772472704:
                            if (!metric.equals("blood_glucose_mmol_l")) {
                                unit = "value";
                                break;
                            } else {
                                unit = "mmol/L";
                                break;
                            }
                        default:
                            unit = "value";
                            break;
                    }
                    // The first element of what resetScreen returns is the container that the
                    // whole screen is built into.
                    LinearLayout linearLayout = (LinearLayout) nativeStage6Activity.resetScreen().getFirst();
                    String title;
                    // Example: value Morning with any metric gives Morning, a middle dot and the
                    // metric label; with a null value the title is Record followed by the label.
                    if (value != null) {
                        title = value + " \u00b7 " + metricLabel;
                    } else {
                        title = "Record ".concat(metricLabel);
                    }
                    nativeStage6Activity.addBrandHeader(linearLayout, title, "Enter the value you want to keep in your wellness history. The server validates supported ranges before saving.");
                    View createPrimaryButton = nativeStage6Activity.createPrimaryButton("\u2039 Choose another measure");
                    // The back button uses StageActionClickListener with action 3 and passes extra
                    // and value along, so that context is kept when the user returns to choose
                    // another measure.
                    createPrimaryButton.setOnClickListener(new StageActionClickListener(nativeStage6Activity, extra, value, 3));
                    // Full-width button (-1 is MATCH_PARENT) whose height of 44 and top margin of
                    // 6 are both passed through dp.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, nativeStage6Activity.dp(44));
                    layoutParams.topMargin = nativeStage6Activity.dp(6);
                    linearLayout.addView(createPrimaryButton, layoutParams);
                    // The form gets its own vertical container. It is attached before
                    // buildBottomNav runs on the same parent, so fields added to it later stay
                    // ahead of anything that call appends.
                    LinearLayout formLayout = new LinearLayout(nativeStage6Activity);
                    formLayout.setOrientation(1);
                    linearLayout.addView(formLayout);
                    nativeStage6Activity.buildBottomNav(linearLayout, "wellness");
                    formLayout.addView(nativeStage6Activity.createSectionTitle(metricLabel));
                    // Blood pressure labels the first field Systolic and every other metric uses
                    // Value; both are followed by the unit, for example Value (kg) or Systolic
                    // (mmHg).
                    EditText createInputField = nativeStage6Activity.createInputField((metric.equals("blood_pressure") ? "Systolic (" : "Value (") + unit + ")", false, true);
                    // 8194 is TYPE_CLASS_NUMBER combined with TYPE_NUMBER_FLAG_DECIMAL, so the
                    // keyboard accepts fractional values such as 72.5.
                    createInputField.setInputType(8194);
                    formLayout.addView(createInputField);
                    EditText diastolicField;
                    // Only blood pressure gets a second field. For every other metric
                    // diastolicField stays null and is passed to the save listener as null.
                    if (metric.equals("blood_pressure")) {
                        diastolicField = nativeStage6Activity.createInputField("Diastolic (" + unit + ")", false, true);
                        diastolicField.setInputType(8194);
                        formLayout.addView(diastolicField);
                    } else {
                        diastolicField = null;
                    }
                    formLayout.addView(nativeStage6Activity.buildInfoRow(-11374437, "About this record", NativeStage6Activity.describeMetric(metric).concat(" \u00b7 Source will be stored as Manual.")));
                    View createButton = nativeStage6Activity.createButton("Save wellness record");
                    // The save listener receives both fields, the metric code and the pass-through
                    // extra and value. The entered text is read only when Save is tapped, not
                    // while the form is built.
                    createButton.setOnClickListener(new ActionClickListener2(createInputField, diastolicField, metric, nativeStage6Activity, extra, value));
                    LinearLayout.LayoutParams saveButtonParams = new LinearLayout.LayoutParams(-1, nativeStage6Activity.dp(50));
                    saveButtonParams.topMargin = nativeStage6Activity.dp(8);
                    saveButtonParams.bottomMargin = nativeStage6Activity.dp(8);
                    formLayout.addView(createButton, saveButtonParams);
                    formLayout.addView(nativeStage6Activity.buildInfoRow(-2585832, "Important", "Saving a wellness record does not change a diagnosis, prescription or medicine instruction."));
                    return;
                }
                // Reuses extra as the property name that the exception after the switch reports.
                // This assignment happens only when the repository is null.
                extra = "repository";
                break;
            }
            case 2: {
                // Cases 2 and 4 make the same showCodeDetail call, and both reject a null activity
                // or code before it.
                Intrinsics.checkNotNullParameter(nativeStage6Activity, "this$0");
                Intrinsics.checkNotNullParameter(code, "$code");
                nativeStage6Activity.showCodeDetail(code, extra, value);
                return;
            }
            case 3: {
                // Case 3 and the default branch both show the wellness trend. The null checks
                // throw before any screen change if code is missing.
                Intrinsics.checkNotNullParameter(nativeStage6Activity, "this$0");
                Intrinsics.checkNotNull(code);
                nativeStage6Activity.showWellnessTrend(code, extra, value);
                return;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(nativeStage6Activity, "this$0");
                Intrinsics.checkNotNull(code);
                nativeStage6Activity.showCodeDetail(code, extra, value);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(nativeStage6Activity, "this$0");
                Intrinsics.checkNotNullParameter(code, "$code");
                nativeStage6Activity.showWellnessTrend(code, extra, value);
                return;
            }
        }
        // Only reached when the repository has not been initialised
        Intrinsics.throwUninitializedPropertyAccessException(extra);
        throw null;
    }

    /**
     * Convenience constructor that always selects action 0, the program-start branch.
     */
    public ActionClickListener(String code, NativeStage6Activity nativeStage6Activity, String extra, String value) {
        this.action = 0;
        this.code = code;
        this.activity = nativeStage6Activity;
        this.extra = extra;
        this.value = value;
    }
}
