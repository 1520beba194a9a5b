/*
 * Zero-argument action that opens the activity's profile switcher for "customer".
 */
package com.cyravel.app

class CustomerProfileSwitchAction(private val activity: NativeStage6Activity) : () -> Unit {
    override fun invoke() {
        activity.showProfileSwitcher("customer")
    }
}
