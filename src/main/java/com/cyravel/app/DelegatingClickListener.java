/*
 * Adapts a no-argument Kotlin function into a View click listener, so each click invokes the
 * function and the clicked view is ignored.
 */
package com.cyravel.app;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class DelegatingClickListener implements View.OnClickListener {
    public final int mode;
    public final Function0 target;

    public DelegatingClickListener(Function0 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // every mode runs the same action
        this.target.invoke();
    }
}
