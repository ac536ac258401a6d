package com.teldelor.devro.rami01;

/**
 * Receives the metadata read from an asset or a file; an unreadable source gives
 * {@link TrackInfo2#empty()}.
 */
interface InfoListener {

    /**
     * FileInfoLoader calls this on the main thread, and never once its task is cancelled.
     */
    void onInfo(TrackInfo2 info);
}
