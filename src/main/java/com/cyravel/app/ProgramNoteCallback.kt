/*
 * Logs a program event carrying the entered note, with the stored key, kind, label, scope and
 * origin.
 */
package com.cyravel.app

import org.json.JSONObject

internal class ProgramNoteCallback(
    private val activity: NativeStage6Activity,
    private val programKey: String,
    private val eventKind: String,
    private val label: String,
    private val scope: String?,
    private val origin: String?,
) : (String) -> Unit {
  override fun invoke(note: String) {
    // Blank notes give an empty body.
    val body = JSONObject().apply { if (!note.isBlank()) put("note", note) }
    activity.logEvent(programKey, eventKind, body, label, scope, origin)
  }
}
