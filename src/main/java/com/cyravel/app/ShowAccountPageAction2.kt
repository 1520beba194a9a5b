/*
 * Zero-argument action that opens the activity's account page when invoked.
 */
package com.cyravel.app

internal class ShowAccountPageAction2(private val activity: NativeStage6Activity) : () -> Unit {
  override fun invoke() = activity.showAccountPage()
}
