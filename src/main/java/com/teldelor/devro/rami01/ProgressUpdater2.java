/*
 * Sets the seek bar and elapsed-time label from audioService's position. It reposts
 * activity.seekUpdater every 1000 ms while playing, so the loop ends by itself once playback
 * stops.
 */
package com.teldelor.devro.rami01;

final class ProgressUpdater2 implements Runnable {
	final Audio86051 activity;
	
	ProgressUpdater2(Audio86051 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
    	if(activity.audioService != null) {
	    	if(activity.seekBar != null) {
	        	int position = activity.audioService.getPosition();
	        	if(position != -1) {
	        		activity.seekBar.setProgress(position);
	        		
		        	activity.setCurrentTime(TimeFormat.format(position));
	        	}
	        	else {
	        		activity.seekBar.setProgress(position);
	        		activity.setCurrentTime("0:00");
	        	}
	        	
	        	if(activity.audioService.isPlaying()) {
	        		activity.seekBar.postDelayed(activity.seekUpdater, 1000);
	        	}
	    	}
    	}
	}
}
