/*
 * Blinks the current-time view, using audio.paused as the toggle: when it is true the view is
 * shown, otherwise hidden, and the flag is inverted on each run.
 */
package com.teldelor.devro.rami01;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {

    final Audio86047 audio;

    ToggleVisibilityRunnable(Audio86047 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.paused) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.paused = !audio.paused;
        }
    }
}
