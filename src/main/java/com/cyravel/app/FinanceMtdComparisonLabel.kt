/*
 * Labels a pair by its first element, which must be a CharSequence.
 */
package com.cyravel.app

import kotlin.Pair

internal object FinanceMtdComparisonLabel : (Pair<*, *>) -> CharSequence {
  override fun invoke(value: Pair<*, *>): CharSequence = value.first as CharSequence
}
