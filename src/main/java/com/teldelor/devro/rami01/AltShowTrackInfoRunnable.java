package com.teldelor.devro.rami01;

/**
 * Opens the track-info dialog with only the title and details; the other fields are left blank.
 */
final class AltShowTrackInfoRunnable implements Runnable {
    final AudioItem item;

final Audio86051 audio;

    AltShowTrackInfoRunnable(Audio86051 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, so the two never overlap.
        audio.removeDialog(3);
        audio.loadTask = null;
        audio.trackInfoItem = null;
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDetails();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
