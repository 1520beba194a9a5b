/*
 * Zero-argument action that shows the business overview for staff.
 */
package com.cyravel.app

class StaffHomeAction(private val activity: NativeStage6Activity) : () -> Unit {
    override fun invoke() {
        activity.showBusinessOverview()
    }
}
