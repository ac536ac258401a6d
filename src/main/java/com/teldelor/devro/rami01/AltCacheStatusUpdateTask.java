/*
 * Reconciles each playlist entry's cache record with storage and playback on a background thread,
 * then redraws the list on the UI thread if any record changed. doInBackground walks
 * audio.playlist and does three things: it unpins downloaded entries whose copy is unusable,
 * starts queued downloads on Wi-Fi, and writes the playing entry's state from audioService. It
 * returns whether anything was written, and onPostExecute reads that flag to decide on the redraw.
 */
package com.teldelor.devro.rami01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AltCacheStatusUpdateTask extends AsyncTask {
    /**
     * Never assigned in this class, so it must be set before execute; neither phase checks it for
     * null.
     */
    Audio86051 audio;

    @Override
    protected final void onCancelled() {
        // Do nothing
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true on any pin or state write and decides whether onPostExecute redraws;
        // starting a download alone leaves it false.
        boolean update = false;
        // With no playlist or no cache service there is nothing to reconcile, and the task returns
        // false.
        if ((audio.playlist != null) && (audio.audioCacheService != null)) {
            boolean storageAvailable = ConnectivityUtil.isStorageAvailable();
            boolean wifi = ConnectivityUtil.isWifi(audio);
            // Without a bound playback service only the unpin check runs, because the state writes
            // need to know what is playing.
            if (audio.audioService != null) {
                boolean playingCurrentPlaylist =
                        audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                // When another playlist is playing, entries are compared against
                // AudioItem.empty(), so no entry here matches as current.
                AudioItem currentItem = playingCurrentPlaylist
                        ? audio.audioService.getCurrentItem()
                        : AudioItem.empty();
                int count = audio.playlist.size();
                // isCancelled is checked before each entry, so a cancelled task stops part way
                // through the list.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean currentItemInPlaylist = AudioItem.isSame(item, currentItem);
                        if (audio.audioCacheService.contains(id)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(id);
                            // A downloaded item is unpinned unless storage is mounted and its
                            // cached copy is still on disk.
                            if (cacheItem.isCached() && !((storageAvailable) && (Audio86051.isTrackCached(audio, id)))) {
                                audio.audioCacheService.setUserDefined(id, false);
                                update = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry is downloaded only on Wi-Fi, only if cacheable, and
                            // only when its file does not exist yet.
                            if ((wifi) && (state == CacheState.QUEUED)) {
                                if ((item.isCacheable()) && (!item.getFile().exists())) {
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING) ||
                                    (state == CacheState.STREAMING)) {
                                // Example: an entry marked STREAMING while a different playlist
                                // plays, or while another entry of this playlist plays, is set to
                                // STOPPED.
                                if (!playingCurrentPlaylist || !currentItemInPlaylist) {
                                    audio.audioCacheService.setState(id, CacheState.STOPPED);
                                    update = true;
                                }
                            }
                        }
                        // This runs even when the cache has no record for the entry, so the
                        // current item gets PLAYING, STREAMING or PAUSED on every pass; a service
                        // that is neither playing nor paused leaves its state as it was.
                        if (playingCurrentPlaylist && currentItemInPlaylist) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setState(id, CacheState.STREAMING);
                                    update = true;
                                } else {
                                    audio.audioCacheService.setState(id, CacheState.PLAYING);
                                    update = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setState(id, CacheState.PAUSED);
                                update = true;
                            }
                        }
                    }
                }
            } else {
                int count = audio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (audio.audioCacheService.contains(id)) {
                            if (audio.audioCacheService.getItem(id).isCached() &&
                                    !((storageAvailable) && (Audio86051.isTrackCached(audio, id)))) {
                                audio.audioCacheService.setUserDefined(id, false);
                                update = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(update);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean update = (Boolean) result;
        // A cancelled task or an unchanged pass skips the redraw, and a missing adapter is skipped
        // too.
        if (!isCancelled() && (update)) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
