/*
 * Title-cases a lowercase first character in the US locale; empty words pass through unchanged.
 */
package com.cyravel.app

import java.util.Locale

internal object PrettyKeyWord : (String) -> String {
  override fun invoke(word: String): String = word
      .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.US) else it.toString() }
}
