/*
 * Handles the stream metadata returned for an item. It closes the loading dialog, clears the
 * pending info task, fills the activity's track fields and shows the detail dialog. With usable
 * metadata the song title is added under the item title and a status block is built; with null or
 * empty metadata only the item title is used and the block is empty.
 */
package com.teldelor.devro.rami01;

/**
 * Builds the detail dialog from stream metadata. Status and listener counts go into
 * trackShoutcast, one per line.
 */
final class MetadataCallback implements MetadataListener {
   final Audio86046 activity;
   final AudioItem item;

   MetadataCallback(Audio86046 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadata(StreamMetadata metadata) {
      this.activity.removeDialog(3);
      Audio86046.clearInfoTask(this.activity);
      // This is a reference comparison, so only the very instance returned by
      // StreamMetadata.empty() counts as empty.
      if(metadata != null && metadata != StreamMetadata.empty()) {
         String separator = System.getProperty("line.separator");
         if(metadata.getSongTitle().length() > 0) {
            // The two separators leave a blank line between the names; for "Radio" and "Song" the
            // title becomes "Radio", an empty line, then "Song".
            this.activity.trackTitle = this.item.getTitle() + separator + separator + metadata.getSongTitle();
         } else {
            this.activity.trackTitle = this.item.getTitle();
         }

         // A status of 0 reads as offline, and any other value reads as online.
         StringBuilder status = (new StringBuilder()).append(metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)).append(separator);
         // The current-listeners string takes two arguments: the current count first, then the
         // unique count.
         Object[] currentArgs = new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())};
         StringBuilder withCurrent = status.append(this.activity.getString(R.string.metadata_current_listeners, currentArgs)).append(separator);
         Object[] peakArgs = new Object[]{Integer.valueOf(metadata.getPeakListeners())};
         StringBuilder withPeak = withCurrent.append(this.activity.getString(R.string.metadata_peak_listeners, peakArgs)).append(separator);
         Object[] maxArgs = new Object[]{Integer.valueOf(metadata.getMaxListeners())};
         StringBuilder withMax = withPeak.append(this.activity.getString(R.string.metadata_max_listeners, maxArgs)).append(separator);
         Object[] bitrateArgs = new Object[]{Integer.valueOf(metadata.getBitrate())};
         // No separator is added after the bitrate line, so the block has no trailing newline.
         this.activity.trackShoutcast = withMax.append(this.activity.getString(R.string.metadata_bitrate, bitrateArgs)).toString();
      } else {
         this.activity.trackTitle = this.item.getTitle();
         this.activity.trackShoutcast = "";
      }

      // Stream items never carry album, artist or year, so these are always cleared.
      this.activity.trackAlbum = "";
      this.activity.trackArtist = "";
      this.activity.trackYear = "";
      this.activity.trackDescription = this.item.getDetails();
      Audio86046.resetScrollY(this.activity);
      this.activity.showingTrackInfo = true;
      Audio86046.clearInfoItem(this.activity);
      // Like the other track-info callbacks, this closes dialog 3 at the start and opens dialog 2
      // once the fields are set.
      this.activity.showDialog(2);
   }
}
