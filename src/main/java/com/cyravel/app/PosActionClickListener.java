/*
 * Click handler for POS administration actions. On click it opens the activity's reason dialog
 * with a title, explanation, field label, number and button text fixed for the chosen action. It
 * also passes a callback that carries the activity, the card spec and the item JSON. The kind set
 * at construction decides which of four dialogs appears and which callback type it gets, and the
 * listener itself sends nothing.
 */
package com.cyravel.app;

import android.view.View;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class PosActionClickListener implements View.OnClickListener {
    /**
     * 0 is force close, 1 is re-open access and 2 is reject a historical request; any other value,
     * including a negative one, goes to approve.
     */
    public final int kind;
    public final NativeModuleCardSpec spec;
    public final JSONObject item;
    public final NativeStage6Activity activity;

    public PosActionClickListener(NativeStage6Activity nativeStage6Activity, NativeModuleCardSpec nativeModuleCardSpec, JSONObject jSONObject, int i) {
        this.kind = i;
        this.activity = nativeStage6Activity;
        this.spec = nativeModuleCardSpec;
        this.item = jSONObject;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        JSONObject jSONObject = this.item;
        NativeModuleCardSpec nativeModuleCardSpec = this.spec;
        switch (i) {
            case 0:
                {
                    // Stops at once if the spec is null; the item JSON is not checked and may
                    // reach the callback as null.
                    Intrinsics.checkNotNullParameter(nativeModuleCardSpec, "$spec");
                    NativeStage6Activity nativeStage6Activity = this.activity;
                    // Force close and re-open both pass 10 as the fourth argument, while reject
                    // passes 5 and approve passes 0 next to its optional notes label.
                    nativeStage6Activity.showReasonDialog("Force close POS session",
                            "This closes the cashier session and records an administrator support event. Enter the reason for the intervention.",
                            "Reason for force close", 10, "Force Close",
                            new ForceCloseSessionCallback(nativeStage6Activity, nativeModuleCardSpec, jSONObject));
                    return;
                }
            case 1:
                {
                    Intrinsics.checkNotNullParameter(nativeModuleCardSpec, "$spec");
                    NativeStage6Activity nativeStage6Activity = this.activity;
                    nativeStage6Activity.showReasonDialog("Authorize re-open access",
                            "This preserves the closed session and authorizes the cashier to start the next permitted POS session. Enter the support reason.",
                            "Reason for re-open access", 10, "Authorize",
                            new ResetSessionLimitCallback(nativeStage6Activity, nativeModuleCardSpec, jSONObject));
                    return;
                }
            case 2:
                {
                    Intrinsics.checkNotNullParameter(nativeModuleCardSpec, "$spec");
                    NativeStage6Activity nativeStage6Activity = this.activity;
                    nativeStage6Activity.showReasonDialog("Reject historical POS request", "Enter the reason for rejecting this request.",
                            "Decision notes", 5, "Reject",
                            new RejectApprovalCallback(nativeStage6Activity, nativeModuleCardSpec, jSONObject));
                    return;
                }
            default:
                {
                    Intrinsics.checkNotNullParameter(nativeModuleCardSpec, "$spec");
                    NativeStage6Activity nativeStage6Activity = this.activity;
                    // A kind of 3, or any value outside 0 to 2, opens the approve dialog.
                    nativeStage6Activity.showReasonDialog("Approve historical POS request",
                            "Add optional decision notes. The authorization code will be shown once after approval.",
                            "Decision notes (optional)", 0, "Approve",
                            new ApproveSessionCallback(nativeStage6Activity, nativeModuleCardSpec, jSONObject));
                    return;
                }
        }
    }
}
