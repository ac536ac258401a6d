/*
 * A self-reposting Handler tick: start() posts it 500 ms out, each run calls the callback and
 * reposts while started holds, and stop() clears the flag and drops the pending post.
 */
package com.teldelor.devro.rami01;

import android.os.Handler;

/** Runs its callback on the creating thread every half second from start() until stop(). */
public class ProgressTicker {

    private static final long INTERVAL = 500;

    private final Handler handler = new Handler();
    private final Runnable callback;
    private boolean started;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (started) {
                callback.run();
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public ProgressTicker(Runnable callback) {
        this.callback = callback;
    }

    public void start() {
        // A second start() would otherwise post a parallel tick chain.
        if (!started) {
            started = true;
            handler.postDelayed(tick, INTERVAL);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }
}
