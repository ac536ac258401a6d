/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info. loadTask and
 * trackInfoItem are left unchanged.
 */
package com.teldelor.devro.rami01;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audio86051 activity;
	
	TrackInfoErrorTask(Audio86051 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
