package com.teldelor.devro.rami01;

/** What happens when a track or the whole playlist has been played. */
public enum RepeatMode {
    /**
     * The tests expect these names as the values stored under REPEAT_MODE.
     */
    OFF, ONE_TRACK, ALL_TRACKS
}
