/*
 * Updates the seek bar and current-time text from the service's position, then posts
 * audio.seekUpdater again after 1000 ms while the service is playing. A null service or seek bar
 * makes the run do nothing.
 */
package com.teldelor.devro.rami01;

final class ProgressUpdater implements Runnable {

    final Audio86047 audio;

    ProgressUpdater(Audio86047 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int currentPosition = audio.audioService.getPosition();
                // A position of -1 sets the bar to -1 and the text to "0:00" instead of a
                // formatted time.
                if (currentPosition != -1) {
                    audio.seekBar.setProgress(currentPosition);
                    audio.setCurrentTimeText(TimeFormat.format(currentPosition));
                } else {
                    audio.seekBar.setProgress(-1);
                    audio.setCurrentTimeText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000);
                }
            }
        }
    }
}
