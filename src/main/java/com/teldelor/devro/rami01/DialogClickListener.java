package com.teldelor.devro.rami01;

import android.content.DialogInterface;

/**
 * Any button on the track info dialog clears showingTrackInfo, the same as cancelling it.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
	final Audio86050 activity;
	
	DialogClickListener(Audio86050 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
