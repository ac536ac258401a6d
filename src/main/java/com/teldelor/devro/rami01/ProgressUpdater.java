package com.teldelor.devro.rami01;

final class ProgressUpdater implements Runnable {

    final Audio86042 audio;

    ProgressUpdater(Audio86042 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int currentPosition = audio.audioService.getCurrentPosition();
                // -1 means no known position: the bar is set to -1 and time shows "0:00".
                if (currentPosition != -1) {
                    audio.seekBar.setProgress(currentPosition);
                    Audio86042.setCurrentTime(audio, Audio86042.formatTime(currentPosition));
                } else {
                    audio.seekBar.setProgress(-1);
                    Audio86042.setCurrentTime(audio, "0:00");
                }
                // Reschedules itself every second only while playing; once paused, updates stop
                // until reposted.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000);
                }
            } else {
                // Without a seek bar the UI is refreshed instead of updating progress.
                Audio86042.refreshUi();
            }
        }
    }
}
