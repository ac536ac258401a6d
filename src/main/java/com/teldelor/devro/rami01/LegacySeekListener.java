package com.teldelor.devro.rami01;

import android.widget.SeekBar;

/**
 * Seek bar listener for Audio86048 that reacts only to user drags, never to programmatic progress
 * updates.
 */
final class LegacySeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio86048 player;

	LegacySeekListener(Audio86048 player) {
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
    			Audio86048.access$5600(player, Audio86048.access$3000(progress));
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
