/*
 * Routes a Health Connect read result: non-empty "ok" records go to a background upload, and any
 * other result clears the pending flag and shows the message.
 */
package com.cyravel.app

import org.json.JSONArray

internal class ImportResultHandler(private val activity: NativeStage6Activity) : (String, JSONArray, String) -> Unit {
  override fun invoke(status: String, records: JSONArray, message: String) {
    if (status == "ok" && records.length() != 0) {
      activity.executor.execute { activity.uploadHealthConnectBatch(records) }
    } else {
      activity.healthConnectImportPending = false
      activity.runOnUiThread { activity.applyHealthConnectState(message) }
    }
  }
}
