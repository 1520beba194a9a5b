/*
 * Shows an approval outcome dialog with the one-time code if the response carries one, or else its
 * message or a fixed fallback.
 */
package com.cyravel.app

import android.app.AlertDialog

import org.json.JSONObject

internal class ApprovalResultDialog(
    private val activity: NativeStage6Activity,
    private val spec: NativeModuleCardSpec,
) : (JSONObject) -> Unit {
  override fun invoke(approved: JSONObject) {
    // optString gives an empty string for a missing key, which sends the dialog to the message
    // branch.
    val code = approved.optString("approval_code")
    AlertDialog.Builder(activity).setTitle("Authorization approved")
        .setMessage(
            if (!code.isBlank())
                "One-time approval code: $code\n\nSave or share it securely now. It will not be displayed again."
            else approved.optString("message", "Approval completed.")
        )
        .setPositiveButton("Done") { _, _ ->
          activity.resetStaticScroll()
          activity.showModuleHome(spec)
        }.show()
  }
}
