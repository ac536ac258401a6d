/*
 * Turns stream metadata into track-info text and shows dialog 2, after removing dialog 3 and
 * clearing loadTask. Artist, album and year are always blank, and trackInfoItem is cleared just
 * before the dialog opens.
 */
package com.teldelor.devro.rami01;

final class StreamMetadataListener implements MetadataListener {
    final AudioItem item;
    final Audio86051 audio;

    StreamMetadataListener(Audio86051 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        audio.removeDialog(3);
        audio.loadTask = null;
        // StreamMetadata.empty() is compared by reference; null or that exact object yields only
        // the item title and empty stats.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String separator = System.getProperty("line.separator");
            // A blank song title keeps the bare item title; otherwise two separators put a blank
            // line between the item title and the song title.
            if (metadata.getSongTitle().length() > 0) {
                audio.trackTitle = item.getTitle() + separator + separator +
                        metadata.getSongTitle();
            } else {
                audio.trackTitle = item.getTitle();
            }
            // The stats block has five lines: online or offline from a nonzero status, current and
            // unique listeners, peak, maximum, and bitrate.
            audio.trackShoutcast =
                    ((metadata.getStatus()) != 0 ? audio.getString(R.string.metadata_status_online) :
                            audio.getString(R.string.metadata_status_offline)) + separator +
                            audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator +
                            audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator +
                            audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator +
                            audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            audio.trackTitle = item.getTitle();
            audio.trackShoutcast = "";
        }
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackDescription = item.getDetails();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
