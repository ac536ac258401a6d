/*
 * Handles the three results AudioCacheLoader reports for a load that the service started. A result
 * counts only when its FILENAME matches service.loadingFile. On a match the service re-sends it as
 * its own broadcast and clears its loading state, and a successful load also swaps in the loaded
 * map.
 */
package com.teldelor.devro.rami01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audiocacheservice)
    {
        super();
        service = audiocacheservice;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	final String action = intent.getAction();
    	String s;
    	if("com.teldelor.devro.rami01.AudioCacheLoader.broadcast.LOADED".equals(action))
    	{
    		s = intent.getStringExtra("com.teldelor.devro.rami01.extra.FILENAME");
    		// A stale result is dropped here with no broadcast, e.g. one for "a.dat" arriving
    		// after loadCache("b.dat") has set loadingFile to "b.dat".
    		if(s != null && s.equals(service.loadingFile))
            {
                service.cacheFile = s;
                // The service's whole map is replaced by the parceled one, and cacheFile becomes
                // the file that later saves write back to.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.teldelor.devro.rami01.extra.AUDIO_CACHE");
                if(s.equals(service.pendingLoadFile))
                    service.pendingLoadFile = "";
                // The listener set in onCreate belonged to the old map, so the new map is given
                // its own listener.
                service.cache.setCacheListener(new LoadedCacheListener(this));
                service.broadcastLoaded(s);
                service.loading = false;
                service.loadingFile = "";
            }
    	} else
    	if("com.teldelor.devro.rami01.AudioCacheLoader.broadcast.CANCELLED".equals(action))
    	{
    		s = intent.getStringExtra("com.teldelor.devro.rami01.extra.FILENAME");
    		if(s != null && s.equals(service.loadingFile))
            {
                service.broadcastCancelled(s);
                service.loading = false;
                service.loadingFile = "";
            }
    	} else
    	if("com.teldelor.devro.rami01.AudioCacheLoader.broadcast.ERROR".equals(action))
    	{
    		s = intent.getStringExtra("com.teldelor.devro.rami01.extra.FILENAME");
    		if(s != null && s.equals(service.loadingFile))
            {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
    	}
    }

}
