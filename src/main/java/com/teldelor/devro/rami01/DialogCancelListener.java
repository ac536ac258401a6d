/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, for example by the back
 * key.
 */
package com.teldelor.devro.rami01;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio86051 activity;
	
	DialogCancelListener(Audio86051 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
