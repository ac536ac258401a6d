package com.teldelor.devro.rami01;

/** The order in which a playlist's tracks are played. */
public enum PlayOrder {
    /**
     * SHUFFLE changes nothing until Playlist.shuffle() builds a random order.
     */
    SEQUENTIAL, SHUFFLE
}
