/*
 * Opens dialog 2 with only the item's title and details. It first removes dialog 3, clears
 * loadTask and trackInfoItem, blanks artist, album, year and shoutcast text, and resets the scroll
 * offset.
 */
package com.teldelor.devro.rami01;

final class ShowInfoDialogTask implements Runnable {
	final Audio86051 activity;
	final AudioItem item;
	
	ShowInfoDialogTask(Audio86051 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
		activity.removeDialog(3);
		activity.loadTask = null;
		activity.trackInfoItem = null;
		activity.trackTitle = item.getTitle();
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackShoutcast = "";
		activity.trackDescription = item.getDetails();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
