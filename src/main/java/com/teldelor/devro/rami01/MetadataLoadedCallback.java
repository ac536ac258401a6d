/*
 * Receives the loaded tag info for one item, fills the activity's track info fields from that info
 * and from the item, and then shows dialog 2 after removing dialog 3 and clearing loadTask.
 */
package com.teldelor.devro.rami01;

final class MetadataLoadedCallback implements InfoListener {
    final Audio86051 audio;
    final AudioItem item;

    MetadataLoadedCallback(Audio86051 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo2 info) {
        this.audio.removeDialog(3);
        this.audio.loadTask = null;
        this.audio.trackTitle = this.item.getTitle();
        // A null info leaves artist, album and year empty, while title and details still come from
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

        // trackShoutcast is always cleared here, because in this code only the stream-metadata
        // callback fills it.
        this.audio.trackShoutcast = "";
        this.audio.trackDescription = this.item.getDetails();
        // The scroll position starts again at the top, and showingTrackInfo is set before
        // showDialog so the shown state is already recorded.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoItem = null;
        this.audio.showDialog(2);
    }
}
