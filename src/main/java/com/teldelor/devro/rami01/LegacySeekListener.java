package com.teldelor.devro.rami01;

import android.widget.SeekBar;

/**
 * Seek bar listener for Audio86051 that reacts only to user drags, never to programmatic progress
 * updates.
 */
final class LegacySeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio86051 player;

	LegacySeekListener(Audio86051 player) {
		this.player = player;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	if(fromUser) {
    		if(player.audioService != null) {
    			if(player.isPlayingCurrentPlaylist()) {
    				player.audioService.seekTo(progress);
    			}
    			
    			// The time label updates even when the service is playing another playlist, so the
    			// bar and label stay in step.
    			player.setCurrentTime(TimeFormat.format(progress));
    		}
    	}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
