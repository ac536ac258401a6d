package com.teldelor.devro.rami01;

/**
 * State of one track's entry in the audio cache: its download and, for the current track, its
 * playback. NONE stands for a track the cache knows nothing about.
 */
public enum CacheState {
    /**
     * What CacheItem.empty() reports; stored entries start READY.
     */
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
