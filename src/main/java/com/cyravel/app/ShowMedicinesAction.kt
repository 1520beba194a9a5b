/*
 * Opens the medicines screen, passing null for both of showMedicines's arguments.
 */
package com.cyravel.app

internal class ShowMedicinesAction(private val activity: NativeStage6Activity) : () -> Unit {
  override fun invoke() = activity.showMedicines(null, null)
}
