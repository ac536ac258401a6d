/*
 * Connects the activity to the cache service. On connect it stores the service taken from the
 * binder, marks the service bound and names the cache file; on disconnect it clears the flag and
 * the pending task.
 */
package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio86051 audio;

    CacheServiceConnection5(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // cacheServiceBound follows this binding: it becomes true on connect and false on disconnect.
        this.audio.cacheServiceBound = true;
        // The cache file can only be set after the service reference is stored, because the call
        // goes through that field.
        this.audio.audioCacheService.setCacheFile("Audio86052_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.cacheServiceBound = false;
        this.audio.pendingTask = null;
    }
}
