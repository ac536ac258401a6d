package com.teldelor.devro.rami01;

/**
 * Receives a live stream's server status; an unreachable server or an unreadable status page
 * gives {@link StreamMetadata#empty()}.
 */
interface MetadataListener {

    /**
     * ItemTextTask calls this on the main thread, and never once its task is cancelled.
     */
    void onMetadata(StreamMetadata metadata);
}
