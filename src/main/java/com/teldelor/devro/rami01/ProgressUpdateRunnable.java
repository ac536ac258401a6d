/*
 * Copies the service's playback position into the seek bar and elapsed-time label, then reposts
 * audio.seekUpdater one second later, but only while playback continues.
 */
package com.teldelor.devro.rami01;

final class ProgressUpdateRunnable implements Runnable {
    final Audio86051 audio;

    ProgressUpdateRunnable(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 is labelled 0:00 instead of being formatted, though the bar
                // still receives -1.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormat.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            }
        }
    }
}
