/*
 * Zero-argument action that rebuilds the activity's inventory screen when invoked.
 */
package com.cyravel.app

internal class InventoryScreenAction8(private val activity: NativeStage6Activity) : () -> Unit {
  override fun invoke() = activity.buildInventoryScreen()
}
