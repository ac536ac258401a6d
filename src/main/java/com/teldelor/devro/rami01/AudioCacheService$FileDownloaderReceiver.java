/*
 * Keeps the service's map in step with FileDownloader by turning its broadcasts into item states.
 * Each branch acts only when FROM_URI is non-empty and is already an item in service.cache, so
 * downloads for unknown URIs leave the map untouched. DOWNLOADING and DOWNLOADED are re-sent as
 * the service's own broadcasts and ERROR as its ERROR broadcast, while CANCELLED only changes the
 * state.
 */
package com.teldelor.devro.rami01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{

	final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService audiocacheservice)
    {
        super();
        service = audiocacheservice;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	final String action = intent.getAction();
    	String filepath;
    	String file;
    	if("com.teldelor.devro.rami01.FileDownloader.broadcast.DOWNLOADING".equals(action))
    	{
    		filepath = intent.getStringExtra("com.teldelor.devro.rami01.extra.FROM_URI");
    		if(filepath != null && filepath.length() > 0 && service.cache.contains(filepath))
            {
                file = intent.getStringExtra("com.teldelor.devro.rami01.extra.TO_PATH");
                service.cache.setState(filepath, CacheState.DOWNLOADING);
                service.broadcastDownloading(filepath, file);
            }
    	}
    	// This test is not chained to the one above, but an action can equal only one string, so
    	// at most one branch runs.
    	if("com.teldelor.devro.rami01.FileDownloader.broadcast.DOWNLOADED".equals(action))
    	{
    		filepath = intent.getStringExtra("com.teldelor.devro.rami01.extra.FROM_URI");
    		if(filepath != null && filepath.length() > 0 && service.cache.contains(filepath))
            {
                file = intent.getStringExtra("com.teldelor.devro.rami01.extra.TO_PATH");
                // A finished download is flagged user-defined before its state becomes DOWNLOADED;
                // deleteAudio clears that flag again when the file is gone.
                service.cache.setUserDefined(filepath, true);
                service.cache.setState(filepath, CacheState.DOWNLOADED);
                // AUTOPLAY is passed through, so the flag given to download() reaches the
                // DOWNLOADED broadcast unchanged.
                boolean autoplay = intent.getBooleanExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", false);
                service.broadcastDownloaded(filepath, file, autoplay);
            }
    	} else
    	if("com.teldelor.devro.rami01.FileDownloader.broadcast.CANCELLED".equals(action))
    	{
    		filepath = intent.getStringExtra("com.teldelor.devro.rami01.extra.FROM_URI");
    		if(filepath != null && filepath.length() > 0 && service.cache.contains(filepath))
            {
                service.cache.setState(filepath, CacheState.CANCELLED);
            }
    	} else
    	if("com.teldelor.devro.rami01.FileDownloader.broadcast.ERROR".equals(action))
    	{
    		filepath = intent.getStringExtra("com.teldelor.devro.rami01.extra.FROM_URI");
    		if(filepath != null && filepath.length() > 0 && service.cache.contains(filepath))
            {
                service.cache.setState(filepath, CacheState.ERROR);
                String errormsg = intent.getStringExtra("com.teldelor.devro.rami01.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE is sent in the FILE extra of the service's ERROR
                // broadcast; otherwise FILE is empty.
                if(errormsg != null && errormsg.length() > 0)
                    service.broadcastFileError(errormsg);
                else
                    service.broadcastError();
            }
    	}
    }
}
