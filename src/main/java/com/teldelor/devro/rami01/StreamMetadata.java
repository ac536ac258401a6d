package com.teldelor.devro.rami01;

/**
 * A SHOUTcast server's status as its status page gives it: the song title, the stream status
 * (0 = offline), the current, unique, peak and maximum listener counts and the bitrate in kbit/s.
 */
final class StreamMetadata {

    /**
     * Status 0 means offline, so the empty instance also reads as an offline server with no title.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata("", 0, 0, 0, 0, 0, 0);

    private final String songTitle;
    private final int status;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;

    /**
     * No checks are made: the counts and bitrate are kept exactly as given.
     */
    StreamMetadata(String songTitle, int status, int currentListeners, int uniqueListeners,
            int peakListeners, int maxListeners, int bitrate) {
        this.songTitle = songTitle;
        this.status = status;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
    }

    /** The one shared "no status" instance; callers compare with ==. */
    static StreamMetadata empty() {
        return EMPTY;
    }

    String getSongTitle() {
        return songTitle;
    }

    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    /**
     * The value is in kbit/s, e.g. 128 for a 128 kbit/s stream.
     */
    int getBitrate() {
        return bitrate;
    }
}
