/*
 * Toggles the visibility of the activity's current-time view on each run, so repeated runs make it
 * blink; handlerReady holds which phase comes next.
 */
package com.teldelor.devro.rami01;

import android.view.View;

final class BlinkTask implements Runnable {
    final Audio86051 audio;

    BlinkTask(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // While the view is null nothing happens, and the flag is not flipped either.
        if(this.audio.timeCurrentView != null) {
            if(this.audio.handlerReady) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the layout space.
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Flipping after each run makes the branches alternate: true shows the view, false
            // hides it.
            this.audio.handlerReady = !this.audio.handlerReady;
        }
    }
}
