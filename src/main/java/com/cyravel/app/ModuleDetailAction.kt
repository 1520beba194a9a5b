/*
 * Zero-argument action that opens the detail view for one card of a module spec.
 */
package com.cyravel.app

class ModuleDetailAction(
    private val activity: NativeStage6Activity,
    private val moduleSpec: NativeModuleSpec,
    private val cardSpec: NativeModuleCardSpec,
) : () -> Unit {
    override fun invoke() {
        activity.showModuleDetail(moduleSpec, cardSpec)
    }
}
