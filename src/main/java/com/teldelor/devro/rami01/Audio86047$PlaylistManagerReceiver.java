/*
 * Installs the playlist published by Audio86047_PlaylistManager into the activity when the manager
 * reports it ready. LOADED and EXPANDED both take getCurrentPlaylist, reapply the stored repeat
 * mode and play order, pass it through syncServicePlaylist, and redraw list and icons; LOADED also
 * saves it and refreshes the seek bar, while EXPANDED hides the refresh spinner. NOT_LOADED starts
 * an expansion instead, and an ERROR with status ERROR_EXPANDING hides the spinner.
 */
package com.teldelor.devro.rami01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86047$PlaylistManagerReceiver extends BroadcastReceiver
{

	final Audio86047 activity;

	public Audio86047$PlaylistManagerReceiver(Audio86047 audioActivity)
	{
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.teldelor.devro.rami01.Audio86047.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before the playlist field is replaced, since it compares the service's list
			// with the old one; a service with no playlist counts as a match.
			boolean trackAndPlaylistMatch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The stored modes are reapplied so the loaded list keeps the user's settings.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();

			Playlist newPlaylist = Audio86047_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				activity.savePlaylist();

				// Only a matching service is switched to the new list explicitly here.
				if (trackAndPlaylistMatch)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}

				activity.refreshSeekBar();

	    		// If the service is paused on this list, the loading indicator is started,
	    		// matching the audio receiver's Paused handling.
	    		if (activity.audioService != null && activity.isPlayingFromService() && activity.audioService.getState() == PlaybackState.Paused && activity.loadingIndicator != null)
	    			activity.loadingIndicator.start();
			}
		}
		else
		if ("com.teldelor.devro.rami01.Audio86047.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();					
		}
		else
		if ("com.teldelor.devro.rami01.Audio86047.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean trackAndPlaylistMatch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();

			Playlist newPlaylist = Audio86047_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				if (trackAndPlaylistMatch)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
			
			// The spinner is hidden even when no playlist was produced.
			activity.hideRefreshSpinner();
		}
		else
		if (!"com.teldelor.devro.rami01.Audio86047.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.teldelor.devro.rami01.Audio86047.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = intent.getStringExtra("com.teldelor.devro.rami01.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// Enum.valueOf throws on a status name with no CacheError constant; only
				// ERROR_EXPANDING has an effect.
				CacheError status = CacheError.valueOf(statusString);
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
