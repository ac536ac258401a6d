/*
 * Handles the results AudioCacheSaver reports for a save that the service started. Each result
 * counts only when its FILENAME matches service.savingFile. A match is re-sent as the service's
 * own broadcast, ends the saving state and then starts any load that setCacheFile queued. Success,
 * cancel and error all start that load, so a failed save does not block switching to the next
 * cache file.
 */
package com.teldelor.devro.rami01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{

	final AudioCacheService service;
    
    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audiocacheservice)
    {
        super();
        service = audiocacheservice;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	final String action = intent.getAction();
    	String s;
    	if("com.teldelor.devro.rami01.AudioCacheSaver.broadcast.SAVED".equals(action))
    	{
    		s = intent.getStringExtra("com.teldelor.devro.rami01.extra.FILENAME");
    		// If a newer save has replaced savingFile, results for the older file are ignored and
    		// do not start the pending load.
    		if(s != null && s.equals(service.savingFile))
            {
                service.broadcastSaved(s);
                service.saving = false;
                service.savingFile = "";
                if(service.pendingLoadFile != null && service.pendingLoadFile.length() > 0)
                {
                    service.loadCache(service.pendingLoadFile);
                    // loadCache already clears pendingLoadFile when it starts that file. Clearing
                    // it here also drops the request when loadCache skips it because the same file
                    // is already loading.
                    service.pendingLoadFile = "";
                }
            }
    	} else
    	if("com.teldelor.devro.rami01.AudioCacheSaver.broadcast.CANCELLED".equals(action))
    	{
    		s = intent.getStringExtra("com.teldelor.devro.rami01.extra.FILENAME");
    		if(s != null && s.equals(service.savingFile))
            {
                service.broadcastCancelled(s);
                service.saving = false;
                service.savingFile = "";
                if(service.pendingLoadFile != null && service.pendingLoadFile.length() > 0)
                {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
    	} else
    	if("com.teldelor.devro.rami01.AudioCacheSaver.broadcast.ERROR".equals(action))
    	{
    		s = intent.getStringExtra("com.teldelor.devro.rami01.extra.FILENAME");
    		if(s != null && s.equals(service.savingFile))
            {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if(service.pendingLoadFile != null && service.pendingLoadFile.length() > 0)
                {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
    	}
    	
    }
}
