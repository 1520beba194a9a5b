/*
 * Sets a range's start to the picked date and runs the callback; dates after the end are ignored.
 */
package com.cyravel.app

import com.cyravel.app.NativeStage6Activity.ModuleDateRange
import java.util.Date

internal class StartDateChosen(private val range: ModuleDateRange, private val callback: () -> Unit) : (Date) -> Unit {
  override fun invoke(date: Date) {
    if (!date.after(range.end)) {
      range.start = date
      callback()
    }
  }
}
