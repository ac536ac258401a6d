/*
 * Removes dialog 3 and drops pendingTask and pendingTrackInfoItem before filling the fields. It
 * then resets the scroll offset to 0, sets showingTrackInfo, and calls showDialog(2) last, once
 * every field it might read is in place.
 */
package com.teldelor.devro.rami01;

/**
 * Opens the track-info dialog with only the title and details, leaving the other fields blank.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;

final Audio86047 audio;

    ShowTrackInfoRunnable(Audio86047 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingTask = null;
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDetails();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
