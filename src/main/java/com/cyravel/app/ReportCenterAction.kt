/*
 * Zero-argument action that opens the report center.
 */
package com.cyravel.app

class ReportCenterAction(private val activity: NativeStage6Activity) : () -> Unit {
    override fun invoke() {
        activity.showReportCenter()
    }
}
