/*
 * Keeps the activity in step with the bound cache service. On connect it stores the service on the
 * activity, sets cacheBound and gives the service its cache file name. On disconnect it clears
 * cacheBound and the playlist task.
 */
package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
   final Audio86046 activity;

   AltCacheServiceConnection(Audio86046 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder, or this cast throws ClassCastException.
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheBound = true;
      this.activity.cacheService.setCacheFile("Audio86046_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheBound = false;
      Audio86046.clearPlaylistTask(this.activity);
   }
}
