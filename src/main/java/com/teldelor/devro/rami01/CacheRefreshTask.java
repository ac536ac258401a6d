/*
 * Works through the activity's playlist on a background thread and brings the cache service's
 * entries in line with storage and with the playback service. Entries marked cached whose file is
 * no longer available lose their user-defined flag. Queued items are downloaded when
 * ConnectivityUtil.isWifi is true. The current track is marked playing, streaming or paused, and
 * other items still marked playing or streaming are set to stopped. doInBackground returns whether
 * anything changed, and onPostExecute then redraws the list adapter.
 */
package com.teldelor.devro.rami01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {
   /**
    * The creator must set this field before execute, because doInBackground reads it without a
    * null check.
    */
   Audio86046 activity;

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if(this.activity.playlist != null && this.activity.cacheService != null) {
         boolean storageAvailable = ConnectivityUtil.isStorageAvailable();
         boolean autoDownload = ConnectivityUtil.isWifi(this.activity);
         if(this.activity.audioService != null) {
            boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            // The current item comes from the service only when both sides play the same playlist;
            // otherwise AudioItem.empty() is compared against each item.
            AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.activity.playlist.size();
            changed = false;
            // isCancelled is checked before each item, so a cancel stops the pass partway and
            // leaves the later items untouched.
            for(int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String url = item.getUri();
                  boolean isCurrent = AudioItem.isSame(item, currentItem);
                  if(this.activity.cacheService.contains(url)) {
                     CacheItem cacheItem = this.activity.cacheService.getItem(url);
                     // Drop cached entries whose file is no longer available
                     if(cacheItem.isCached() && !(storageAvailable && Audio86046.isCached(this.activity, url))) {
                        this.activity.cacheService.setUserDefined(url, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Because of the else-if, a queued item on Wi-Fi skips the stale-state check,
                     // while any other item marked PLAYING or STREAMING that is not the current
                     // track is reset to STOPPED.
                     if(autoDownload && state == CacheState.QUEUED) {
                        // Items already on disk and non-cacheable items are never queued for download.
                        if(item.isCacheable() && !item.getFile().exists()) {
                           this.activity.cacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.activity.cacheService.setState(url, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // This runs for the current track even when the cache service has no entry for
                  // it, and it sets changed on every pass while the track plays or is paused, so
                  // the list is redrawn each time.
                  if(samePlaylist && isCurrent) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.cacheService.setState(url, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.cacheService.setState(url, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.cacheService.setState(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without a playback service only the storage check runs, and the play states are left
            // unchanged.
            int count = this.activity.playlist.size();
            changed = false;
            for(int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String url = item.getUri();
                  if(this.activity.cacheService.contains(url) && this.activity.cacheService.getItem(url).isCached() && !(storageAvailable && Audio86046.isCached(this.activity, url))) {
                     this.activity.cacheService.setUserDefined(url, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // A task that is cancelled after doInBackground finishes still skips the redraw.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
