/*
 * Handles stream metadata for an item. It removes dialog 3, clears loadTask, and builds trackTitle
 * and the multi-line trackShoutcast status text from the metadata. It then opens dialog 2 with the
 * scroll offset reset to 0.
 */
package com.teldelor.devro.rami01;

final class MetadataDialogListener implements MetadataListener {
	final Audio86051 activity;
	final AudioItem item;
	
	MetadataDialogListener(Audio86051 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onMetadata(StreamMetadata metadata) {
		activity.removeDialog(3);
		activity.loadTask = null;
		
		// Compared by reference to StreamMetadata.empty(), so only that exact instance counts as
		// empty.
		if(metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// With a song title, trackTitle is the item title, a blank line, then the song, for
			// example "Station" + sep + sep + "Song".
			if(metadata.getSongTitle().length() > 0) {
				activity.trackTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				activity.trackTitle = item.getTitle();
			}
			
			// Any non-zero status shows as online, and zero shows as offline.
			String trackShoutcast = metadata.getStatus() != 0
					? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline);
			// Each following line appends a separator and one formatted string resource:
			// listeners, peak, max, then bitrate.
			trackShoutcast += newline + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
			trackShoutcast += newline + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
			trackShoutcast += newline + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
			trackShoutcast += newline + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
			
			activity.trackShoutcast = trackShoutcast;
		}
		else {
			activity.trackTitle = item.getTitle();
			activity.trackShoutcast = "";
		}
		
		// Artist, album and year are cleared on every path.
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackDescription = item.getDetails();
		
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
