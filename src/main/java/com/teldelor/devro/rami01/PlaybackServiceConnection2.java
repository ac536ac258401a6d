/*
 * Runs when the playback service binds. It stores the AudioService, syncs the seek bar, and
 * reconciles playlists. A non-empty matching service playlist replaces the activity's own, while
 * an empty or missing one receives the activity's playlist. Shuffle and repeat indicators are
 * refreshed last, even when the activity has no playlist.
 */
package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
	final Audio86051 activity;

	PlaybackServiceConnection2(Audio86051 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
    	activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    	activity.serviceBound = true;
    	activity.updateSeekBar();
    	

		// progressTicker is started here only when the service is Paused.
		if(activity.audioService.getState() == PlaybackState.Paused) {
			activity.progressTicker.start();
		}
		
		if(activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A non-empty service playlist that differs from the activity's is left alone, and
			// nothing is applied or resumed.
			if(servicePlaylist != null && servicePlaylist.size() != 0) {
				if(activity.playlist.isSamePlaylist(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					
					activity.audioService.applyPlaylist();
					activity.audioService.setResume(Audio86051.resumeOnConnect);
					
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.applyPlaylist();
				activity.audioService.setResume(Audio86051.resumeOnConnect);
			}
			
			
			// The list adapter is rebuilt only when firstLoad is set.
			if(activity.firstLoad) {
				activity.updateListAdapter(activity.getListView());
			}
		}
		
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag clears, and audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
