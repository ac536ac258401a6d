/*
 * Receives a TrackInfo2 result, removes dialog 3, clears loadTask and fills the activity's track
 * fields before opening dialog 2.
 */
package com.teldelor.devro.rami01;

final class InfoDialogListener implements InfoListener {
	final Audio86051 activity;
	final AudioItem item;
	
	InfoDialogListener(Audio86051 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onInfo(TrackInfo2 info) {
		activity.removeDialog(3);
		activity.loadTask = null;
		
		activity.trackTitle = item.getTitle();
		// A null info still opens the dialog, with artist, album and year set to empty strings.
		if(info != null) {
			activity.trackArtist = info.getArtist();
			activity.trackAlbum = info.getAlbum();
			activity.trackYear = info.getYear();
		}
		else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}
		activity.trackShoutcast = "";
		activity.trackDescription = item.getDetails();
		
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
