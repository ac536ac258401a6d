/*
 * Fills the track-info fields of Audio86047 from a stream metadata result and then opens dialog 2.
 * It first closes dialog 3 and drops the pending task, then builds a title text and a multi-line
 * status text from the result, clears artist, album and year, copies the item's details and resets
 * the scroll position before showing the dialog.
 */
package com.teldelor.devro.rami01;

final class AudioMetadataCallback implements MetadataListener {

    final Audio86047 audio;
    final AudioItem item;

    AudioMetadataCallback(Audio86047 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        audio.removeDialog(3);
        audio.pendingTask = null;
        // A null result and the shared empty instance, matched by identity, are treated alike: the
        // plain item title is used and the status text stays empty.
        if (result == null || result == StreamMetadata.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            String sep = System.getProperty("line.separator");
            // The song title, when present, goes below the title after a blank line.
            if (result.getSongTitle().length() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(item.getTitle());
                sb.append(sep);
                sb.append(sep);
                sb.append(result.getSongTitle());
                audio.trackInfoTitle = sb.toString();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status picks the online string; only zero picks offline.
            String status = result.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline);
            // Five parts joined by the platform line separator: the status, then current and
            // unique listeners, peak, max and bitrate, each formatted by its string resource.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(status)
                    .append(sep)
                    .append(audio.getString(R.string.metadata_current_listeners, Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
                    .append(sep)
                    .append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())))
                    .append(sep)
                    .append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())))
                    .append(sep)
                    .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())))
                    .toString();
        }
        // Stream metadata carries no artist, album or year, so those fields are always cleared.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum  = "";
        audio.trackInfoYear   = "";
        audio.trackInfoDescription = item.getDetails();
        // Zero puts the dialog's text back at the top rather than where an earlier one was
        // scrolled.
        audio.trackInfoScrollY = 0;
        // The flag is set before dialog 2 opens; the dialog's cancel and click listeners clear it.
        audio.showingTrackInfo = true;
        // Cleared because the metadata for that item has now arrived and is shown.
        audio.pendingTrackInfoItem = null;
        audio.showDialog(2);
    }
}
