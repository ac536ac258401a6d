package com.teldelor.devro.rami01;

/**
 * Fills the track info fields once an info lookup finishes, then swaps dialog 3 for dialog 2.
 */
final class MetadataLoadedCallback2 implements InfoListener {
    final Audio86052 audio;
    final AudioItem item;

    MetadataLoadedCallback2(Audio86052 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo2 info) {
        // Dialog 3 is removed before the fields are rebuilt and dialog 2 is shown.
        this.audio.removeDialog(3);
        Audio86052.clearTrackInfo(this.audio);
        this.audio.trackTitle = this.item.getTitle();
        // A null info leaves artist, album and year empty, while title and genre still come from
        // the item.
        if(info != null) {
            this.audio.trackArtist = info.getArtist();
            this.audio.trackAlbum = info.getAlbum();
            this.audio.trackYear = info.getYear();
        } else {
            this.audio.trackArtist = "";
            this.audio.trackAlbum = "";
            this.audio.trackYear = "";
        }

        this.audio.trackShoutcast = "";
        this.audio.trackGenre = this.item.getGenre();
        Audio86052.updateTrackInfoViews(this.audio);
        // The flag is set before dialog 2 opens; the dismiss and cancel listeners clear it again.
        this.audio.showingTrackInfo = true;
        Audio86052.resetTrackInfo(this.audio);
        this.audio.showDialog(2);
    }
}
