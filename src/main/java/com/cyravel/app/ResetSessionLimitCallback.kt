/*
 * Posts a reset-limit request with the entered reason for the session's id on the activity
 * executor; optLong makes a missing id 0, and nothing follows success.
 */
package com.cyravel.app

import org.json.JSONObject

internal class ResetSessionLimitCallback(
    private val activity: NativeStage6Activity,
    private val spec: NativeModuleCardSpec,
    private val session: JSONObject,
) : (String) -> Unit {
  override fun invoke(reason: String) {
    val path = "/api/v1/pharmaco/pos/sessions/${session.optLong("id")}/reset-limit"
    val body = JSONObject().put("reason", reason)
    activity.executor.execute {
      activity.openMutationActionRecord(path, body, spec, null)
    }
  }
}
