/*
 * Zero-argument action that makes the activity build its inventory screen.
 */
package com.cyravel.app

class InventoryScreenAction(private val activity: NativeStage6Activity) : () -> Unit {
    override fun invoke() {
        activity.buildInventoryScreen()
    }
}
