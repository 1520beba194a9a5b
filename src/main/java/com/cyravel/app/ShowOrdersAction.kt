/*
 * Zero-argument action that opens the activity's orders screen when invoked.
 */
package com.cyravel.app

internal class ShowOrdersAction(private val activity: NativeStage6Activity) : () -> Unit {
  override fun invoke() = activity.showOrders()
}
