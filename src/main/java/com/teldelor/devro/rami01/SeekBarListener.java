/*
 * Acts only on seek bar moves made by the user. While the audio service is bound, it seeks
 * playback if the current playlist is playing and updates the elapsed-time text.
 */
package com.teldelor.devro.rami01;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio86051 audio;

    SeekBarListener(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            if(this.audio.audioService != null) {
                // When a different playlist is playing, the label still follows the thumb but
                // playback does not move.
                if(this.audio.isPlayingCurrentPlaylist()) {
                    this.audio.audioService.seekTo(progress);
                }

                this.audio.setCurrentTime(TimeFormat.format(progress));
            }
        }
    }

    /**
     * Touch start and stop need no action, because seeking happens on every progress change.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
