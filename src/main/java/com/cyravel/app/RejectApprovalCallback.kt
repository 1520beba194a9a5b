/*
 * Posts a reject decision for the approval whose id comes from the session JSON on the activity
 * executor, sending the notes as decision_notes even when blank.
 */
package com.cyravel.app

import org.json.JSONObject

internal class RejectApprovalCallback(
    private val activity: NativeStage6Activity,
    private val spec: NativeModuleCardSpec,
    private val session: JSONObject,
) : (String) -> Unit {
  override fun invoke(notes: String) {
    val path = "/api/v1/pharmaco/pos/historical/approvals/${session.optLong("id")}/reject"
    val body = JSONObject().put("decision_notes", notes)
    activity.executor.execute {
      activity.openMutationActionRecord(path, body, spec, null)
    }
  }
}
