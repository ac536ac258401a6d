/*
 * Java serialization writes only the map's HashMap of CacheItem entries into private app storage,
 * the same form AudioCacheLoader casts back. Success and failure share one exit path: a result
 * word, "SAVED" or "ERROR", is appended to the broadcast action.
 */
package com.teldelor.devro.rami01;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the AUDIO_CACHE map to the app file FILENAME and broadcasts SAVED, or ERROR, with that
 * FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.teldelor.devro.rami01.extra.FILENAME");
        final AudioCacheMap cache = intent.getParcelableExtra("com.teldelor.devro.rami01.extra.AUDIO_CACHE");
        String result = "SAVED";
        try {
            // MODE_PRIVATE replaces any earlier content of the file.
            ObjectOutputStream out = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE));
            try {
                out.writeObject(cache.items);
            } finally {
                // Closing in finally releases the file even when writeObject throws; that
                // IOException then turns the result into ERROR.
                out.close();
            }
        } catch (IOException e) {
            result = "ERROR";
        }
        Intent done = new Intent("com.teldelor.devro.rami01.AudioCacheSaver.broadcast." + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra("com.teldelor.devro.rami01.extra.FILENAME", filename);
        sendBroadcast(done);
    }
}
