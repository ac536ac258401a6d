/*
 * Handles a finished track-info lookup: removes dialog 3, drops pendingTask, fills the track
 * fields from the item and the result, clears pendingTrackInfoItem, and shows dialog 2.
 */
package com.teldelor.devro.rami01;

final class TrackInfoListener implements InfoListener {
    final AudioItem item;
    final Audio86047 audio;

    TrackInfoListener(Audio86047 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo2 info) {
        audio.removeDialog(3);
        audio.pendingTask = null;
        audio.trackInfoTitle = item.getTitle();
        // With a null result the dialog still opens, with artist, album and year left empty.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // No stream metadata applies to this path, so the Shoutcast text is emptied.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDetails();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackInfoItem = null;
        audio.showDialog(2);
    }
}
