package com.teldelor.devro.rami01;

/**
 * Fills the track-info fields on the activity from a lookup result, then shows the track-info
 * dialog.
 */
final class TrackInfoListener implements InfoListener {
    final AudioItem item;
    final Audio86042 audio;

    TrackInfoListener(Audio86042 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo2) {
        audio.removeDialog(3);
        Audio86042.access$4400(audio);
        audio.trackTitle = item.getTitle();
        // A null result still opens the dialog, with blank artist, album and year.
        if (trackInfo2 != null) {
            audio.trackArtist = trackInfo2.getArtist();
            audio.trackAlbum = trackInfo2.getAlbum();
            audio.trackYear = trackInfo2.getYear();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        // Local tracks carry no stream status, so this field is cleared on every result.
        audio.trackShoutcast = "";
        audio.trackSource = item.getPath();
        Audio86042.access$4800(audio);
        audio.showingTrackInfo = true;
        Audio86042.access$5100(audio);
        audio.showDialog(2);
    }
}
