package com.teldelor.devro.rami01;

/**
 * Fallback that shows only the item's title and details in dialog 2 and leaves every other field
 * empty.
 */
final class TrackInfoUpdater2 implements Runnable {
    final Audio86051 audio;
    final AudioItem item;

    TrackInfoUpdater2(Audio86051 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.loadTask = null;
        // Unlike the info callback, the reset runs here before the fields are filled.
        this.audio.trackInfoItem = null;
        this.audio.trackTitle = this.item.getTitle();
        this.audio.trackArtist = "";
        this.audio.trackAlbum = "";
        this.audio.trackYear = "";
        this.audio.trackShoutcast = "";
        this.audio.trackDescription = this.item.getDetails();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
