// Stand-in for Rust, the native (JNI) facade of the Tauri/wry framework (no registry serves it).
// A plain stand-in, not the framework: static no-ops, with no native library behind them.
package com.cyravel.app;

public final class Rust {
    private Rust() {
    }

    public static void ipc(String webViewId, String url, String message) {
    }

    public static void onEval(String webViewId, int requestId, String result) {
    }

    public static void create() {
    }

    public static void wryCreate() {
    }

    public static void start() {
    }

    public static void resume() {
    }

    public static void pause() {
    }

    public static void stop() {
    }
}
