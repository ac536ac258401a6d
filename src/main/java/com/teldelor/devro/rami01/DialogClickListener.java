/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked. The which argument is
 * ignored.
 */
package com.teldelor.devro.rami01;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Audio86051 activity;
	
	DialogClickListener(Audio86051 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
