/*
 * Receives stream metadata for one item, fills the activity's track info fields with the title,
 * the song now playing and a summary of listeners and bitrate, and then shows dialog 2. It first
 * removes dialog 3 and clears loadTask, so the load is marked finished before the info appears.
 * Null or empty metadata falls back to the item's title with an empty summary.
 */
package com.teldelor.devro.rami01;

final class MetadataCallback2 implements MetadataListener {
    final Audio86051 audio;
    final AudioItem item;

    MetadataCallback2(Audio86051 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.audio.removeDialog(3);
        this.audio.loadTask = null;
        // The test compares by reference against what StreamMetadata.empty() returns, so only that
        // exact object takes the fallback branch.
        if(metadata != null && metadata != StreamMetadata.empty()) {
            // This is the platform line separator; two in a row leave a blank line between the
            // item title and the song title.
            String separator = System.getProperty("line.separator");
            String line;
            // Example: item title A with song title B gives A, then a blank line, then B; an empty
            // song title gives just A.
            if(metadata.getSongTitle().length() > 0) {
                this.audio.trackTitle = this.item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                this.audio.trackTitle = this.item.getTitle();
            }

            // Any nonzero status counts as online.
            if(metadata.getStatus() != 0) {
                line = this.audio.getString(R.string.metadata_status_online);
            } else {
                line = this.audio.getString(R.string.metadata_status_offline);
            }

            // The summary has five lines in order: status, current and unique listeners, peak,
            // max, and bitrate. Only the bitrate line has no separator after it.
            StringBuilder builder = (new StringBuilder()).append(line).append(separator);
            Object[] formatArgs = new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())};
            line = this.audio.getString(R.string.metadata_current_listeners, formatArgs);
            builder = builder.append(line).append(separator);
            formatArgs = new Object[]{Integer.valueOf(metadata.getPeakListeners())};
            line = this.audio.getString(R.string.metadata_peak_listeners, formatArgs);
            builder = builder.append(line).append(separator);
            formatArgs = new Object[]{Integer.valueOf(metadata.getMaxListeners())};
            line = this.audio.getString(R.string.metadata_max_listeners, formatArgs);
            builder = builder.append(line).append(separator);
            formatArgs = new Object[]{Integer.valueOf(metadata.getBitrate())};
            line = this.audio.getString(R.string.metadata_bitrate, formatArgs);
            this.audio.trackShoutcast = builder.append(line).toString();
        } else {
            this.audio.trackTitle = this.item.getTitle();
            this.audio.trackShoutcast = "";
        }

        // Artist, album and year are cleared in both branches, because this path has no source for
        // them.
        this.audio.trackArtist = "";
        this.audio.trackAlbum = "";
        this.audio.trackYear = "";
        this.audio.trackDescription = this.item.getDetails();
        // The scroll position resets to the top for the newly loaded info.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoItem = null;
        this.audio.showDialog(2);
    }
}
