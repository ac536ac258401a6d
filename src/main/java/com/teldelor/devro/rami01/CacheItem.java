package com.teldelor.devro.rami01;

import java.io.Serializable;

/**
 * One track's entry in the audio cache: its saved position, its state, whether the user has a
 * downloaded copy (cached), and the name of that copy in the cache folder.
 */
public class CacheItem implements Serializable {

    /**
     * Fixed, so cache files written earlier still load after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    int orderNumber;
    /**
     * Stored entries start READY; only empty() gives NONE.
     */
    CacheState state = CacheState.READY;
    boolean userDefined;
    /**
     * Never null by default; getFilePath relies on its length.
     */
    String fileName = "";

    /**
     * An entry for a track the cache does not know; a new one each time, so changes to it are not
     * shared.
     */
    public static CacheItem empty() {
        CacheItem item = new CacheItem();
        item.state = CacheState.NONE;
        return item;
    }

    public CacheState getState() {
        return state;
    }

    public boolean isCached() {
        return userDefined;
    }
}
