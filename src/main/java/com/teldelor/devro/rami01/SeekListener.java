package com.teldelor.devro.rami01;

import android.widget.SeekBar;

/**
 * Seek bar listener for Audio86051 that reacts only to user drags, never to programmatic progress
 * updates.
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio86051 activity;

	SeekListener(Audio86051 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	if(fromUser) {
    		if(activity.audioService != null) {
    			if(activity.isPlayingCurrentPlaylist()) {
    				activity.audioService.seekTo(progress);
    			}
    			
    			// The time label updates even when the service is playing another playlist, so the
    			// bar and label stay in step.
    			activity.setCurrentTime(TimeFormat.format(progress));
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
