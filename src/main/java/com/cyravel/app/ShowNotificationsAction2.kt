/*
 * Zero-argument action that opens the activity's notifications screen when invoked.
 */
package com.cyravel.app

internal class ShowNotificationsAction2(private val activity: NativeStage6Activity) : () -> Unit {
  override fun invoke() = activity.showNotifications()
}
