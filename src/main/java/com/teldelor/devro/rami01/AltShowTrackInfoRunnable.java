package com.teldelor.devro.rami01;

/**
 * Opens the track-info dialog with only the title and path; the other fields are left blank.
 */
final class AltShowTrackInfoRunnable implements Runnable {
    final AudioItem item;

final Audio86044 audio;

    AltShowTrackInfoRunnable(Audio86044 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, so the two never overlap.
        audio.removeDialog(3);
        Audio86044.access$4400(audio);
        Audio86044.access$5100(audio);
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackSource = item.getPath();
        Audio86044.access$4800(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
