package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding, which the cache sync tasks need before they do anything.
 */
final class CacheServiceConnection4 implements ServiceConnection {
	final Audio86050 activity;

	CacheServiceConnection4(Audio86050 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.playerStarted = true;

		// The cache file name is tied to this activity, so each player keeps its own cache data.
		activity.audioCacheService.setCacheFile("Audio86050_cache.dat");
		
		Audio86050.access$4600();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The flag clears before the follow-up calls so they see the service as gone.
		activity.playerStarted = false;
		Audio86050.access$7400(activity);
		
		Audio86050.access$4600();
	}
}
