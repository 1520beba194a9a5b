package com.cyravel.app;

import androidx.lifecycle.f_2;
import androidx.lifecycle.u_2;

/**
 * A single shared instance. It keeps no state and only forwards each lifecycle event to the
 * matching native call.
 */
public final class WryLifecycleObserver implements f_2 {
    public static final WryLifecycleObserver INSTANCE = new WryLifecycleObserver();

    // Creates the native runtime and then the web view.
    @Override
    public final void e(u_2 owner) {
        Rust.create();
        Rust.wryCreate();
    }

    @Override
    public final void onStart(u_2 owner) {
        Rust.start();
    }

    @Override
    public final void onResume(u_2 owner) {
        Rust.resume();
    }

    @Override
    public final void onPause(u_2 owner) {
        Rust.pause();
    }

    @Override
    public final void onStop(u_2 owner) {
        Rust.stop();
    }
}
