/*
 * Sets a range's end to the picked date and runs the callback; dates before the start are ignored.
 */
package com.cyravel.app

import com.cyravel.app.NativeStage6Activity.ModuleDateRange
import java.util.Date

internal class EndDateChosen(private val range: ModuleDateRange, private val callback: () -> Unit) : (Date) -> Unit {
  override fun invoke(date: Date) {
    if (!date.before(range.start)) {
      range.end = date
      callback()
    }
  }
}
