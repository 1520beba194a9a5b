/*
 * Reports the outcome of a background save on the stage screen, with the action id naming the
 * save: 0 for program activity, 1 for a wellness record, 2 for a program update, and any other id
 * for a program start. A success calls back into the activity with the three strings given at
 * construction. A failure shows a long toast with the error's message, or a fixed fallback when
 * the message is null. Only the wellness case also shows a short confirmation toast and queues a
 * StaffActionTask on the activity's executor.
 */
package com.cyravel.app;

import android.widget.Toast;

import outcome.FailureResult;
import outcome.ResultErrors;

public final class SaveResultRunnable implements Runnable {

    public final int action;

    /**
     * Either a FailureResult or any other value, which counts as success.
     * ResultErrors.exceptionOrNull supplies the error for the failure case.
     */
    public final Object outcome;

    public final NativeStage6Activity activity;

    /**
     * The three strings are passed through, in order, to onProgramChanged or
     * onWellnessRecordSaved.
     */
    public final String firstValue;

    public final String secondValue;

    public final String thirdValue;

    public SaveResultRunnable(Object outcome, NativeStage6Activity nativeStage6Activity, String firstValue, String secondValue, String thirdValue, int action) {
        this.action = action;
        this.outcome = outcome;
        this.activity = nativeStage6Activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    @Override
    public final void run() {
        int action = this.action;
        // The locals run in reverse: str3 is firstValue and str is thirdValue, so the calls below
        // still pass them in constructor order.
        String str = this.thirdValue;
        String str2 = this.secondValue;
        String str3 = this.firstValue;
        NativeStage6Activity nativeStage6Activity = this.activity;
        Object obj = this.outcome;
        switch (action) {
            case 0:
                // Any outcome that is not a FailureResult counts as success, including null.
                if (!(obj instanceof FailureResult)) {
                    nativeStage6Activity.onProgramChanged(str3, str2, str);
                }
                // A non-null error marks a failed outcome. Its message goes into a long toast,
                // with the fixed text used when the message is null.
                Throwable activityError = ResultErrors.exceptionOrNull(obj);
                if (activityError != null) {
                    String activityMessage = activityError.getMessage();
                    if (activityMessage == null) {
                        activityMessage = "Program activity could not be saved.";
                    }
                    Toast.makeText(nativeStage6Activity, activityMessage, 1).show();
                    break;
                }
                break;
            case 1:
                if (!(obj instanceof FailureResult)) {
                    Toast.makeText(nativeStage6Activity, "Wellness record saved.", 0).show();
                    // After a wellness save, a StaffActionTask with action 4 is queued on the
                    // executor rather than run inline.
                    nativeStage6Activity.executor.execute(new StaffActionTask(nativeStage6Activity, 4));
                    nativeStage6Activity.onWellnessRecordSaved(str3, str2, str);
                }
                Throwable wellnessError = ResultErrors.exceptionOrNull(obj);
                if (wellnessError != null) {
                    String wellnessMessage = wellnessError.getMessage();
                    if (wellnessMessage == null) {
                        wellnessMessage = "Wellness record could not be saved.";
                    }
                    Toast.makeText(nativeStage6Activity, wellnessMessage, 1).show();
                    break;
                }
                break;
            case 2:
                // Case 2 and the default follow the same path as case 0 and differ only in the
                // fallback text.
                if (!(obj instanceof FailureResult)) {
                    nativeStage6Activity.onProgramChanged(str3, str2, str);
                }
                Throwable updateError = ResultErrors.exceptionOrNull(obj);
                if (updateError != null) {
                    String updateMessage = updateError.getMessage();
                    if (updateMessage == null) {
                        updateMessage = "Program could not be updated.";
                    }
                    Toast.makeText(nativeStage6Activity, updateMessage, 1).show();
                    break;
                }
                break;
            default:
                if (!(obj instanceof FailureResult)) {
                    nativeStage6Activity.onProgramChanged(str3, str2, str);
                }
                Throwable startError = ResultErrors.exceptionOrNull(obj);
                if (startError != null) {
                    String startMessage = startError.getMessage();
                    if (startMessage == null) {
                        startMessage = "Program could not be started.";
                    }
                    Toast.makeText(nativeStage6Activity, startMessage, 1).show();
                    break;
                }
                break;
        }
    }
}
