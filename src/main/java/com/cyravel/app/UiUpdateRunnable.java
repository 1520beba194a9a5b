/*
 * Renders one finished background load into a LinearLayout, and picks the screen by mode: 2 hands
 * one family profile's wellness to renderWellness, and every other mode rebuilds a list of program
 * rows. run reads only the fields the constructor captured. instanceof splits a FailureResult from
 * a success value, and ResultErrors.exceptionOrNull makes the same split again, so exactly one of
 * the success and failure paths adds views.
 */
package com.cyravel.app;

import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import outcome.FailureResult;
import outcome.ResultErrors;

/**
 * Shows a customer health load on the UI thread. Modes 0 and 1 list the health programs of
 * health/programs, mode 2 shows the wellness of one family profile. result is either a JSONObject
 * or an outcome.FailureResult; famUuid and famName are the family profile.
 */
public final class UiUpdateRunnable implements Runnable {
    /**
     * Selects the branch in run: 2 for wellness, any other value for the program list.
     */
    public final int mode;
    public final LinearLayout layout;
    public final Object result;
    public final NativeStage6Activity activity;
    /**
     * Passed unchanged to renderWellness and to every row's click listener.
     */
    public final String famUuid;
    public final String famName;

    public UiUpdateRunnable(LinearLayout layout, Object result, NativeStage6Activity activity, String famUuid, String famName, int mode) {
        this.mode = mode;
        this.layout = layout;
        this.result = result;
        this.activity = activity;
        this.famUuid = famUuid;
        this.famName = famName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LinearLayout layout = this.layout;
        NativeStage6Activity activity = this.activity;
        Object result = this.result;
        switch (this.mode) {
            case 2: {
                // GET wellness?family_profile_uuid= answers with the bare wellness object (the shape
                // of overview.wellness); a wrapped {wellness, family} answer is read as well.
                if (!(result instanceof FailureResult)) {
                    JSONObject response = (JSONObject) result;
                    // A missing wellness key makes the whole response the wellness object, and a
                    // missing family array becomes an empty one.
                    JSONObject wellness = response.optJSONObject("wellness");
                    JSONArray family = response.optJSONArray("family");
                    activity.renderWellness(layout, wellness == null ? response : wellness,
                            family == null ? new JSONArray() : family, this.famUuid, this.famName);
                }
                Throwable error = ResultErrors.exceptionOrNull(result);
                if (error != null) {
                    // Only the failure path clears here, so the error row stands alone; it falls
                    // back to a default text when the exception has no message.
                    layout.removeAllViews();
                    String message = error.getMessage();
                    layout.addView(activity.buildInfoRow(-4972247, "Wellness unavailable",
                            message == null ? "Unable to load wellness records." : message));
                }
                return;
            }
            default: {
                // Modes 0 and 1 render the same list; their rows open the program detail through
                // ActionClickListener 2 or 4, which both call showCodeDetail.
                layout.removeAllViews();
                if (!(result instanceof FailureResult)) {
                    JSONObject response = (JSONObject) result;
                    JSONArray definitions = response.optJSONArray("definitions");
                    if (definitions == null) definitions = new JSONArray();
                    JSONArray programs = response.optJSONArray("programs");
                    if (programs == null) programs = new JSONArray();
                    // With no definitions only this notice shows, since the loop below then runs
                    // zero times.
                    if (definitions.length() == 0) {
                        layout.addView(activity.buildInfoRow(-2585832, "No programs", "No health programs are available right now."));
                    }
                    for (int i = 0; i < definitions.length(); i++) {
                        JSONObject definition = definitions.optJSONObject(i);
                        if (definition == null) continue;
                        String code = definition.optString("code");
                        // The enrollment is matched by code. Without one the label is Available;
                        // otherwise it is the prettified status, with active as the default. So an
                        // unenrolled Running reads "Running · Available".
                        JSONObject enrollment = NativeStage6Activity.findActiveProgram(programs, code);
                        String status = enrollment == null ? "Available" : NativeStage6Activity.prettyKey(enrollment.optString("status", "active"));
                        View row = activity.buildInfoRow(enrollment != null ? -13670328 : -11374437,
                                definition.optString("title", NativeStage6Activity.prettyKey(code)) + " \u00b7 " + status,
                                definition.optString("description"));
                        // Each row carries the program code and the family profile; mode 0 uses
                        // action 2 and other modes use action 4.
                        row.setOnClickListener(new ActionClickListener(activity, code, this.famUuid, this.famName, this.mode == 0 ? 2 : 4));
                        layout.addView(row);
                    }
                }
                // On failure the cleared layout holds just this row.
                Throwable error = ResultErrors.exceptionOrNull(result);
                if (error != null) {
                    String message = error.getMessage();
                    layout.addView(activity.buildInfoRow(-4972247, "Programs unavailable",
                            message == null ? "Unable to load health programs." : message));
                }
                return;
            }
        }
    }
}
