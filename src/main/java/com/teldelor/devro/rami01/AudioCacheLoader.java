package com.teldelor.devro.rami01;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the cache map from the app file FILENAME and broadcasts LOADED with it as AUDIO_CACHE, or
 * ERROR, with that FILENAME. A file that is not there yet loads as an empty map, so the service
 * saves to it later.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.teldelor.devro.rami01.extra.FILENAME");
        Intent done = new Intent("com.teldelor.devro.rami01.AudioCacheLoader.broadcast.LOADED");
        try {
            // The file holds what AudioCacheSaver writes: a HashMap of CacheItem keyed by id, cast
            // here unchecked.
            ObjectInputStream in = new ObjectInputStream(openFileInput(filename));
            try {
                done.putExtra("com.teldelor.devro.rami01.extra.AUDIO_CACHE",
                        new AudioCacheMap((HashMap<String, CacheItem>) in.readObject()));
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            done.putExtra("com.teldelor.devro.rami01.extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException | ClassNotFoundException e) {
            // An unreadable file or a CacheItem class that no longer matches ends in ERROR, with
            // no map attached.
            done.setAction("com.teldelor.devro.rami01.AudioCacheLoader.broadcast.ERROR");
        }
        done.addCategory(Intent.CATEGORY_DEFAULT);
        // FILENAME goes on either answer so receivers can tell which file it is about.
        done.putExtra("com.teldelor.devro.rami01.extra.FILENAME", filename);
        sendBroadcast(done);
    }
}
