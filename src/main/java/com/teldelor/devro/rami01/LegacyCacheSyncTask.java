/*
 * Background task that keeps the player's cache entries in step with disk and playback. Per
 * playlist item, it clears stale cached flags, downloads queued items, stops entries that are no
 * longer current, and marks the current one STREAMING, PLAYING or PAUSED. onPostExecute refreshes
 * the list adapter only when the returned Boolean is true. The player field has to be set before
 * execute.
 */
package com.teldelor.devro.rami01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LegacyCacheSyncTask extends AsyncTask {
	/**
	 * Assigned by the caller; no constructor exists, and a null here fails on the first line of
	 * doInBackground.
	 */
	Audio86051 player;

	// Brings the cache entries of the playlist in line with the current playback state
	@Override
	protected Object doInBackground(Object[] arg0) {
		Boolean updated = false;

		if(player.playlist != null && player.audioCacheService != null) {
			boolean storageAvailable = ConnectivityUtil.isStorageAvailable();
			boolean allowCache = ConnectivityUtil.isWifi(player);

			if(player.audioService != null) {
				// If the playlists differ, any PLAYING or STREAMING entry is stopped, whatever
				// onCurrentAudio says.
				boolean onPlayingPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());

				AudioItem audioPlaying;
				if(onPlayingPlaylist) {
					audioPlaying = player.audioService.getCurrentItem();
				}
				else {
					audioPlaying = AudioItem.empty();
				}

				// Cancellation is polled before each item, so a cancelled task stops at the next
				// entry.
				for(int i = 0, l = player.playlist.size(); i < l && !isCancelled(); i++) {
					AudioItem item = player.playlist.getItem(i);
					if(item != null) {
						String url = item.getUri();
						boolean onCurrentAudio = AudioItem.isSame(item, audioPlaying);

						if(player.audioCacheService.contains(url)) {
							CacheItem cacheItem = player.audioCacheService.getItem(url);

							// A cached flag is cleared unless storage is mounted and the cached
							// copy of the url is still on disk.
							if(cacheItem.isCached() && !(storageAvailable && Audio86051.isTrackCached(player, url))) {
								player.audioCacheService.setUserDefined(url, false);
								updated = true;
							}

							CacheState cacheState = cacheItem.getState();
							// Downloads happen only if allowCache is true, the entry is QUEUED,
							// and the cacheable item has no file yet. A download alone leaves
							// updated false.
							if(allowCache && cacheState == CacheState.QUEUED) {
								if(item.isCacheable() && !item.getFile().exists()) {
									player.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// Example: track A was PLAYING and track B is now current, so A's
								// entry becomes STOPPED.
								if(!onPlayingPlaylist || !onCurrentAudio) {
									player.audioCacheService.setState(url, CacheState.STOPPED);
									updated = true;
								}
							}
						}

						// This runs even if the cache had no entry for url. A service that is
						// neither playing nor paused sets no state here.
						if(onPlayingPlaylist && onCurrentAudio) {
							if(player.audioService.isPlaying()) {
								if(player.audioService.isStreaming()) {
									player.audioCacheService.setState(url, CacheState.STREAMING);
									updated = true;
								}
								else {
									player.audioCacheService.setState(url, CacheState.PLAYING);
									updated = true;
								}
							}
							else if(player.audioService.isPaused()) {
								player.audioCacheService.setState(url, CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
			}
			else {
				// Without audioService, only the disk check for cached entries is made.
				for(int i = 0, l = player.playlist.size(); i < l && !isCancelled(); i++) {
					AudioItem item = player.playlist.getItem(i);
					if(item != null) {
						String url = item.getUri();

						if(player.audioCacheService.contains(url)) {
							CacheItem cacheItem = player.audioCacheService.getItem(url);

							if(cacheItem.isCached() && !(storageAvailable && Audio86051.isTrackCached(player, url))) {
								player.audioCacheService.setUserDefined(url, false);
								updated = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(updated);
	}

	@Override
	protected void onCancelled() {}

	@Override
	protected void onPostExecute(Object result) {
		Boolean updated = (Boolean) result;
		// A cancelled task, or a pass with no changes, leaves the list untouched.
		if(!isCancelled() && updated.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
