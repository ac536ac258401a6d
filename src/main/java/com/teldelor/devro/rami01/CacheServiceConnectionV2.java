package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding, which the cache sync tasks need before they do anything.
 */
final class CacheServiceConnectionV2 implements ServiceConnection {
	final Audio86051 activity;

	CacheServiceConnectionV2(Audio86051 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;

		// The cache file name is tied to this activity, so each player keeps its own cache data.
		activity.audioCacheService.setCacheFile("Audio86051_cache.dat");
		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The flag clears and the pending cache sync task is dropped, as the service is gone.
		activity.cacheServiceBound = false;
		activity.pendingTask = null;
		
	}
}
