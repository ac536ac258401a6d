package com.teldelor.devro.rami01;

/**
 * Told when the state of a cache entry changes.
 */
public interface CacheListener {
    /**
     * AudioCacheMap calls this only on a real change, on the setter's thread.
     */
    void onStateChanged(String id, CacheState state);
}
