/*
 * Stores the bound cache service on the activity, marks it bound, then points it at its cache
 * file.
 */
package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio86051 audio;

    CacheServiceConnection2(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService; anything else throws
        // ClassCastException here.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.setCacheFile("Audio86044_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName
                                                    name) {
        // On disconnect the flag is cleared and the pending cache sync task is dropped.
        audio.cacheServiceBound = false;
        audio.pendingTask = null;
    }
}
