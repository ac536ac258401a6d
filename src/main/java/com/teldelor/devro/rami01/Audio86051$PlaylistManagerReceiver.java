/*
 * Applies the playlist manager's load, expand and error results to the activity. When the manager
 * has a playlist from Audio86051_PlaylistManager.getCurrentPlaylist, that playlist becomes the
 * activity's playlist. It takes the saved repeat and play-order settings, is passed to the service
 * and is shown in the list. A failed load starts an expansion instead. The refresh spinner is
 * hidden when an expansion finishes or reports ERROR_EXPANDING.
 */
package com.teldelor.devro.rami01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86051$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio86051 activity;

	public Audio86051$PlaylistManagerReceiver(Audio86051 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.teldelor.devro.rami01.Audio86051.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced. The player is updated only when the
            // service has no playlist or holds the same playlist as the one being replaced.
            boolean updatePlayer = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // The stored user settings win over any modes the loaded playlist carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
        	Playlist newPlaylist = Audio86051_PlaylistManager.getCurrentPlaylist();
        	if(newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlayOrder(playlistMode);
    			// syncServicePlaylist may return without touching the service. When updatePlayer
    			// holds, the service is still given the new playlist below.
    			Audio86051.syncServicePlaylist(activity, activity.playlist);
        		activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
        		// Only the loaded branch saves here; expandPlaylist instead asks the manager with
        		// SAVE_AFTER_EXPANDING.
        		activity.savePlaylist();
                if(updatePlayer) {
                	activity.audioService.setPlaylist(activity.playlist);
            		activity.audioService.applyPlaylist();
                }
    			activity.updateSeekBar();
	            // A paused track of this playlist gets its progress ticker started, as the Paused
	            // state broadcast does.
	            if((activity.audioService != null) && activity.isPlayingCurrentPlaylist() && (activity.audioService.getState() == PlaybackState.Paused)) {
	            	if(activity.progressTicker != null) {
	            		activity.progressTicker.start();
	            	}
	            }
        	}
		} else if("com.teldelor.devro.rami01.Audio86051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When the manager reports that no playlist was loaded, an expansion is started
			// instead.
			activity.expandPlaylist();
		} else if("com.teldelor.devro.rami01.Audio86051.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updatePlayer = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
        	Playlist newPlaylist = Audio86051_PlaylistManager.getCurrentPlaylist();
        	if(newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlayOrder(playlistMode);
    			Audio86051.syncServicePlaylist(activity, activity.playlist);
        		activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if(updatePlayer) {
                	activity.audioService.setPlaylist(activity.playlist);
            		activity.audioService.applyPlaylist();
                }
        	}
        	// Hidden even when no playlist came back, so the spinner does not stay up.
        	activity.hideRefreshProgress();
		} else if("com.teldelor.devro.rami01.Audio86051.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {	
		} else if("com.teldelor.devro.rami01.Audio86051.PlaylistManager.broadcast.ERROR".equals(action)) {
    		String message = intent.getStringExtra("com.teldelor.devro.rami01.PlaylistManager.extra.STATUS");
    		if(message != null) {
    			// The STATUS extra must hold an exact CacheError name. Only ERROR_EXPANDING hides
    			// the spinner; other errors change nothing here.
    			CacheError error = CacheError.valueOf(message);
    			switch(error) {
	    			case ERROR_EXPANDING:
		        		activity.hideRefreshProgress();
	    				break;
	    			default:
	    				break;
    			}
    		}
		}
	}

}
