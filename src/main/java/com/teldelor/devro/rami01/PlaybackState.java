package com.teldelor.devro.rami01;

/** The state of the player, as the playback service reports it. */
public enum PlaybackState {
    /**
     * PlaylistAdapter marks Preparing with the same icon as Playing.
     */
    Stopped, Preparing, Playing, Paused
}
