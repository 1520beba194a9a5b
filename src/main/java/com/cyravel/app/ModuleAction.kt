/*
 * Zero-argument action that opens the named module in the activity.
 */
package com.cyravel.app

class ModuleAction(
    private val activity: NativeStage6Activity,
    private val moduleName: String,
) : () -> Unit {
    override fun invoke() {
        activity.showModule(moduleName)
    }
}
