/*
 * Logs a program event for a picked date, sent as event_at in the activity's date format, with the
 * stored key, kind, label, scope and origin.
 */
package com.cyravel.app

import java.util.Date

import org.json.JSONObject

internal class ProgramDateCallback(
    private val activity: NativeStage6Activity,
    private val programKey: String,
    private val eventKind: String,
    private val label: String,
    private val scope: String?,
    private val origin: String?,
) : (Date) -> Unit {
  override fun invoke(date: Date) {
    activity.logEvent(programKey, eventKind, JSONObject()
        .put("event_at", activity.dateFormat.format(date)), label, scope, origin)
  }
}
