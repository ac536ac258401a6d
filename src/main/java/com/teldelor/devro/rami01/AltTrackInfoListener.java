/*
 * Receives looked-up track info for an item, fills the activity's track fields, and shows dialog 2
 * after removing dialog 3 and dropping loadTask and trackInfoItem.
 */
package com.teldelor.devro.rami01;

final class AltTrackInfoListener implements InfoListener {
    final AudioItem item;
    final Audio86051 audio;

    AltTrackInfoListener(Audio86051 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo2 info) {
        audio.removeDialog(3);
        audio.loadTask = null;
        audio.trackTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
        if (info != null) {
            audio.trackArtist = info.getArtist();
            audio.trackAlbum = info.getAlbum();
            audio.trackYear = info.getYear();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        // The Shoutcast stats are cleared because this path has no stream metadata.
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDetails();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
