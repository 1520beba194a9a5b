/*
 * Opens the health screen, passing null for both of showHealth's arguments.
 */
package com.cyravel.app

internal class ShowHealthAction(private val activity: NativeStage6Activity) : () -> Unit {
  override fun invoke() = activity.showHealth(null, null)
}
