package com.teldelor.devro.rami01;

/**
 * The kind of a playlist entry, as named in the screens' track type arrays: a file in the
 * playlist's asset folder, an audio file at a URL or file path, a SHOUTcast live stream, or an
 * .m3u playlist file (in the asset folder or at a URL) whose tracks replace it when the playlist
 * is expanded.
 */
public enum AudioItemType {
    ASSET, URL, LIVE_STREAM, PLAYLIST;

    /**
     * Only LIVE_STREAM counts; a URL track played over the network is not a live stream.
     */
    public boolean isLiveStream() {
        return this == LIVE_STREAM;
    }
}
