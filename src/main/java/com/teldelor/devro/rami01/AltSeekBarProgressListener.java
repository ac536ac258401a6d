/*
 * Turns user drags on the seek bar into seeks on the playback service and keeps the elapsed-time
 * label in step.
 */
package com.teldelor.devro.rami01;

import android.widget.SeekBar;

final class AltSeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio86051 audio;

    AltSeekBarProgressListener(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false and are ignored, so refreshing
        // the bar never triggers a seek.
        if (fromUser) {
            if (audio.audioService != null) {
                // The label follows the thumb even when another playlist is playing; only the seek
                // is skipped then.
                if (audio.isPlayingCurrentPlaylist()) {
                    audio.audioService.seekTo(progress);
                }
                audio.setCurrentTime(TimeFormat.format(progress));
            }
        }
    }
}
