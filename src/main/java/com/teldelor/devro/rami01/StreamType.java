package com.teldelor.devro.rami01;

/** How the screens hand audio to the player. */
public enum StreamType {
    /**
     * This is the only constant, and it is the default PodcastPreferences falls back to.
     */
    STREAM
}
