/*
 * Defers a retry step back into MainActivity: run() calls the method that matches kind with
 * attempt plus one, so each queued retry reports the next attempt number.
 */
package com.cyravel.app;

public final class DelayedRetryTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final int attempt;

    public DelayedRetryTask(MainActivity activity, int attempt, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        // Kind 1 re-runs injectBootstrap, and every other kind re-runs configureWebView; an
        // attempt of 2 arrives there as 3.
        int i = this.kind;
        int i2 = this.attempt;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                mainActivity.configureWebView(i2 + 1);
                return;
            case 1:
                mainActivity.injectBootstrap(i2 + 1);
                return;
            default:
                mainActivity.configureWebView(i2 + 1);
                return;
        }
    }
}
