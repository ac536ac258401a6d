package com.teldelor.devro.rami01;

/**
 * Shows the track info with title and details only, used when no metadata or tag lookup is made.
 */
final class ShowInfoDialogTask implements Runnable {
	final Audio86050 activity;
	final AudioItem item;
	
	ShowInfoDialogTask(Audio86050 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
		// Progress dialog 3 is removed first so the two dialogs never stack.
		activity.removeDialog(3);
		Audio86050.access$4400(activity);
		Audio86050.access$5100(activity);
		activity.trackTitle = item.getTitle();
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackShoutcast = "";
		activity.trackDetails = item.getDetails();
		Audio86050.access$4800(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
