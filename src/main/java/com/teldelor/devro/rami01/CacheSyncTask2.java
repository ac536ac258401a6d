/*
 * Runs in the background over the activity's playlist and brings each track's cache entry in line
 * with the disk and the player. It clears the user-defined flag on entries whose cached copy is
 * gone, starts queued downloads on wifi, marks leftover playing or streaming entries that are not
 * the current track as stopped, and sets the current track's state from the audio service. Without
 * an audio service, only the flag clearing runs. A Boolean result says whether any entry changed,
 * and onPostExecute then refreshes the list adapter.
 */
package com.teldelor.devro.rami01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Unpins cached tracks and syncs each track's cache state with the player.
final class CacheSyncTask2 extends AsyncTask {
    /**
     * This must be set before execute, because every step reads the playlist, services and adapter
     * through it with no null check.
     */
    Audio86051 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if(this.audio.playlist != null && this.audio.audioCacheService != null) {
            // Both checks are made once before the loop, so a change in storage or network during
            // a pass is only seen on the next run.
            boolean storageAvailable = ConnectivityUtil.isStorageAvailable();
            boolean wifi = ConnectivityUtil.isWifi(this.audio);
            if(this.audio.audioService != null) {
                // When the service holds a different playlist, currentItem becomes the empty item,
                // so no track here counts as current.
                boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.audio.playlist.size();
                changed = false;

                // isCancelled is checked before each item, so a cancel stops the pass between
                // items and keeps the changes made so far.
                for(int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if(this.audio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
                            // A cached flag is kept only when storage is mounted and the cached
                            // copy is still on disk; otherwise it is cleared.
                            if(cacheItem.isCached() && !(storageAvailable && Audio86051.isTrackCached(this.audio, key))) {
                                this.audio.audioCacheService.setUserDefined(key, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // On wifi, a queued item that can be cached and is not on disk yet
                            // starts a download; queued items skip the stop check below.
                            if(wifi && state == CacheState.QUEUED) {
                                if(item.isCacheable() && !item.getFile().exists()) {
                                    this.audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.audio.audioCacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This runs whether or not the cache contains the key, so the current
                        // track's state is set even when it had no entry before.
                        if(samePlaylist && isCurrent) {
                            // Streaming takes precedence over playing, and paused sets PAUSED; a
                            // player that is neither playing nor paused leaves the entry as it is.
                            if(this.audio.audioService.isPlaying()) {
                                if(this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.audioCacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service there is no current track, so only the stale-cache
                // check runs.
                int size = this.audio.playlist.size();
                changed = false;

                for(int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getUri();
                        if(this.audio.audioCacheService.contains(key) && this.audio.audioCacheService.getItem(key).isCached()
                                && !(storageAvailable && Audio86051.isTrackCached(this.audio, key))) {
                            this.audio.audioCacheService.setUserDefined(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }

        // The result is boxed so that the untyped AsyncTask can hand it to onPostExecute as an
        // Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled run skips the refresh; otherwise the adapter is notified only when at least
        // one entry changed.
        if(!this.isCancelled() && changed) {
            // The adapter is cast to BaseAdapter, and a null adapter is skipped.
            BaseAdapter listAdapter = (BaseAdapter)this.audio.getListAdapter();
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

    }
}
