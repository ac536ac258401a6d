package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Audio86042 audio;

    CacheServiceConnection(Audio86042 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheBound = true;
        // Cache file name is set right after binding, before any other cache use.
        audio.audioCacheService.setCacheFile("Audio86042_cache.dat");
        Audio86042.getPlayOrderCode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.cacheBound = false;
        // Cached state is cleared as soon as the service is lost.
        Audio86042.clearCacheState(audio);
        Audio86042.getPlayOrderCode();
    }
}
