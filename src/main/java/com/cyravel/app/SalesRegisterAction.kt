/*
 * Opens a fixed Sales Register card, listing 80 sales per page, under the given module; a null
 * spec does nothing.
 */
package com.cyravel.app

internal class SalesRegisterAction(private val spec: NativeModuleSpec?, private val activity: NativeStage6Activity) : () -> Unit {
  override fun invoke() {
    spec?.let { activity.showModuleDetail(it, NativeModuleCardSpec("sales-register", "Sales Register & Returns", "Sales transactions for the selected operating period.", "SR", "green", "/api/v1/pharmaco/sales?per_page=80", listOf("sales", "items", "data"), 0)) }
  }
}
