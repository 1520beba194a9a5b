/*
 * Zero-argument action that opens the activity's appearance screen for "customer".
 */
package com.cyravel.app

class CustomerAppearanceAction(private val activity: NativeStage6Activity) : () -> Unit {
    override fun invoke() {
        activity.showAppearanceScreen("customer")
    }
}
