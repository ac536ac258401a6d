package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's cache file.
 */
final class CacheServiceConnection5 implements ServiceConnection {
    final Audio86052 audio;

    CacheServiceConnection5(Audio86052 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // playerStarted follows this binding: it becomes true on connect and false on disconnect.
        this.audio.playerStarted = true;
        this.audio.audioCacheService.setCacheFile("Audio86052_cache.dat");
        Audio86052.getCurrentIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.playerStarted = false;
        // Cached service state is cleared because the cache service is gone.
        Audio86052.clearServiceState(this.audio);
        Audio86052.getCurrentIndex();
    }
}
