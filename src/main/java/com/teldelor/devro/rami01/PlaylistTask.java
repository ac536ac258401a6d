package com.teldelor.devro.rami01;

/**
 * The audio cache: one entry per track id (its URI), with the track's position, cache state and
 * cached file. Implemented by the cache map and by the service that forwards to it.
 */
public interface PlaylistTask {

    /**
     * Looks an entry up by the same track id the other methods take, even though the parameter is
     * called filepath.
     */
    CacheItem getItem(String filepath);

    String getCacheFolder();

    /**
     * ServiceCacheListener forwards every state change of the cache map to the listener set here.
     */
    void setCacheListener(CacheListener callback);

    /**
     * Entries are keyed by id, and orderNumber is the track's position in the playlist.
     */
    void addItem(String id, int orderNumber);

    void addItemWithState(String id, int orderNumber, CacheState state);

    void setState(String id, CacheState state);

    void setUserDefined(String id, boolean isUserDefined);

    void setFileName(String id, String filepath);

    boolean contains(String id);

    boolean isCached(String id);

    CacheState getState(String id);

    String getFilePath(String id);

    String getFileName(String filepath);

    String generateFileName(String id);
}
