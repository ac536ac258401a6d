package com.teldelor.devro.rami01;

/**
 * Each run toggles the elapsed time view between visible and invisible, so repeated posts make it
 * blink.
 */
final class BlinkTask implements Runnable {
    final Audio86052 audio;

    BlinkTask(Audio86052 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no view there is nothing to blink, and the flag stays as it is.
        if(this.audio.timeCurrentView != null) {
            if(this.audio.blinkVisible) {
                // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE; INVISIBLE keeps the layout
                // space.
                this.audio.timeCurrentView.setVisibility(0);
            } else {
                this.audio.timeCurrentView.setVisibility(4);
            }

            Audio86052 target = this.audio;
            boolean visible;
            // The flag is flipped after it is applied, so the next run shows the opposite state.
            if(!this.audio.blinkVisible) {
                visible = true;
            } else {
                visible = false;
            }

            target.blinkVisible = visible;
        }
    }
}
