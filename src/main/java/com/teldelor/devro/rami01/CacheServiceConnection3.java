package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's own cache file.
 */
final class CacheServiceConnection3 implements ServiceConnection {
   final Audio86045 activity;

   CacheServiceConnection3(Audio86045 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheBound = true;
      this.activity.cacheService.setCacheFile("Audio86045_cache.dat");
      Audio86045.access$4600();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheBound = false;
      // This runs before the flag-only call below it, the same order used on connect.
      Audio86045.access$7400(this.activity);
      Audio86045.access$4600();
   }
}
