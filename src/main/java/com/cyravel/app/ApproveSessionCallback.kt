/*
 * Takes the approver's notes and posts an approve request for the session's id on the activity
 * executor, then shows the result through ApprovalResultDialog.
 */
package com.cyravel.app

import org.json.JSONObject

internal class ApproveSessionCallback(
    private val activity: NativeStage6Activity,
    private val spec: NativeModuleCardSpec,
    private val session: JSONObject,
) : (String) -> Unit {
  override fun invoke(notes: String) {
    // Blank notes send an empty body, with no empty decision_notes field.
    val body = JSONObject().apply { if (!notes.isBlank()) put("decision_notes", notes) }
    val path = "/api/v1/pharmaco/pos/historical/approvals/${session.optLong("id")}/approve"
    val onApproved = ApprovalResultDialog(activity, spec)
    activity.executor.execute {
      activity.openMutationActionRecord(path, body, spec, onApproved)
    }
  }
}
