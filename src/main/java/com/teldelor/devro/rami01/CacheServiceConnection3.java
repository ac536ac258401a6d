/*
 * Stores the bound cache service on the activity, sets cacheBound and gives the service its cache
 * file name. On disconnect it clears cacheBound and the playlist task.
 */
package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
   final Audio86046 activity;

   CacheServiceConnection3(Audio86046 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder, or this cast throws ClassCastException.
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheBound = true;
      this.activity.cacheService.setCacheFile("Audio86045_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheBound = false;
      Audio86046.clearPlaylistTask(this.activity);
   }
}
