/*
 * With a customer session the card opens the home page. With no session it opens the personal
 * profile.
 */
package com.cyravel.app

class ProfileCustomerCardAction(
    private val session: NativeCustomerSession?,
    private val activity: NativeStage6Activity,
) : () -> Unit {
    override fun invoke() {
        if (session != null) {
            activity.showHomePage()
        } else {
            activity.openPersonalProfile()
        }
    }
}
