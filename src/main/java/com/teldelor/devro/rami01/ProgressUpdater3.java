/*
 * Updates the seek bar and the elapsed-time text from the audio service's position. While playback
 * continues, it reposts seekUpdater 1000 ms later, so the updates repeat about once a second until
 * playing stops.
 */
package com.teldelor.devro.rami01;

final class ProgressUpdater3 implements Runnable {
    final Audio86051 audio;

    ProgressUpdater3(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if(this.audio.audioService != null) {
            if(this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of a formatted time.
                if(position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormat.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }

                // When not playing, nothing is reposted, so the loop ends until seekUpdater is
                // posted again.
                if(this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
                }
            }
        }
    }
}
