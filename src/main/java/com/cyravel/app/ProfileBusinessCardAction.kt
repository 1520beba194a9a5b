/*
 * Zero-argument action that shows the business overview.
 */
package com.cyravel.app

class ProfileBusinessCardAction(private val activity: NativeStage6Activity) : () -> Unit {
    override fun invoke() {
        activity.showBusinessOverview()
    }
}
