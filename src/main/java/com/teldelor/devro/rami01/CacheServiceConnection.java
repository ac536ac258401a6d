/*
 * Gives Audio86047 its cache service: on connect the binder is unwrapped, the service stored and
 * its cache file name set; on disconnect the reference is cleared.
 */
package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Audio86047 audio;

    CacheServiceConnection(Audio86047 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw ClassCastException.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.audioCacheService.setCacheFile("Audio86042_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.audioCacheService = null;
    }
}
