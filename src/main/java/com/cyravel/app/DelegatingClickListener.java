package com.cyravel.app;

import android.view.View;

public final class DelegatingClickListener implements View.OnClickListener {
    public final int mode;
    public final x3.f_2 target;

    public DelegatingClickListener(w3.a_2 target, int mode) {
        this.mode = mode;
        // The cast makes a target that is not an x3.f_2 fail here at construction rather than on
        // click.
        this.target = (x3.f_2) target;
    }

    @Override
    public final void onClick(View view) {
        // every mode runs the same action
        int rowGap = NativeStage6Activity.STATIC_ROW_GAP;
        ((w3.a_2) this.target).a();
    }
}
