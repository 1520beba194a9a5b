/*
 * Posts a force-close with the entered reason for the session's id on the activity executor, with
 * no follow-up on success.
 */
package com.cyravel.app

import org.json.JSONObject

internal class ForceCloseSessionCallback(
    private val activity: NativeStage6Activity,
    private val spec: NativeModuleCardSpec,
    private val session: JSONObject,
) : (String) -> Unit {
  override fun invoke(reason: String) {
    val path = "/api/v1/pharmaco/pos/sessions/${session.optLong("id")}/force-close"
    // The next session is never authorized from this path.
    val body = JSONObject().put("reason", reason).put("authorize_next_session", false)
    activity.executor.execute { activity.openMutationActionRecord(path, body, spec, null) }
  }
}
