/*
 * Receives a chosen last menstrual period date, derives the estimated due date, and starts the
 * "pregnancy" program for the given family member. Both dates are formatted with the activity's
 * dateFormat.
 */
package com.cyravel.app

import java.util.Calendar
import java.util.Date

import org.json.JSONObject

class PregnancyProgramCallback(
    private val activity: NativeStage6Activity,
    private val famUuid: String?,
    private val famName: String?,
) : (Date) -> Unit {
    override fun invoke(lmp: Date) {
        val due = Calendar.getInstance()
        due.time = lmp
        // The due date is 280 days after the LMP. For example, 1 Jan 2024 gives 7 Oct 2024,
        // because 2024 has 29 February.
        due.add(Calendar.DAY_OF_YEAR, 280)
        val dateFormat = activity.dateFormat
        val fields = JSONObject()
            .put("last_menstrual_period", dateFormat.format(lmp))
            .put("estimated_due_date", dateFormat.format(due.time))
        activity.startProgramAction("pregnancy", famUuid, famName, fields)
    }
}
