package com.cyravel.app

import n3.b_2

/**
 * The cast throws if U holds null or anything that is not a CharSequence.
 */
internal object FinanceMtdComparisonLabel : (b_2<*, *>) -> CharSequence {
  override fun invoke(value: b_2<*, *>): CharSequence = value.U as CharSequence
}
