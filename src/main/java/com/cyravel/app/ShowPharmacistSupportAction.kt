/*
 * Zero-argument action that opens the activity's pharmacist support screen when invoked.
 */
package com.cyravel.app

internal class ShowPharmacistSupportAction(private val activity: NativeStage6Activity) : () -> Unit {
  override fun invoke() = activity.showPharmacistSupport()
}
